package app.com.nn.vdwt.Interface;

/**
 * Told when a save or an ffmpeg job ends, with the name or path of the file it wrote, or
 * null when it failed.
 */
public interface IOnFinish {
    void onFinish(String path);
}
