package app.com.nn.vdwt.Interface;

/**
 * Told when a save or an ffmpeg job ends, with the name or path of the file it wrote.
 */
public interface IOnFinish {
    void onFinish(String path);
}
