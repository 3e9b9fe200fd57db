/*
 * Callback receiving the adapter position of a tapped item.
 */
package app.com.nn.vdwt.Interface;

public interface IOnClick {
    void onClick(int position);
}
