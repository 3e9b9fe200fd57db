// Stand-in for the ffmpeg library's FFmpeg: runs the machine's ffmpeg on a background thread.
package nl.bravobit.ffmpeg;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The Context passed to getInstance is ignored and one shared instance is kept, unlike the real
 * library, which uses the Context to find the ffmpeg binary packaged with the app; here the ffmpeg
 * found on the system path runs instead.
 */
public class FFmpeg {
    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    // All callbacks run on the new thread: onStart, onProgress per line, onSuccess or onFailure, onFinish.
    public void execute(String[] args, ExecuteBinaryResponseHandler handler) {
        new Thread(() -> run(args, handler), "ffmpeg").start();
    }

    private void run(String[] args, ExecuteBinaryResponseHandler handler) {
        handler.onStart();
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String arg : args) {
            command.add(arg);
        }
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .start();
            // ffmpeg ends status lines with '\r', so '\r' splits lines as '\n' does.
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    emit(line, output, handler);
                } else {
                    line.append((char) c);
                }
            }
            emit(line, output, handler);
            if (process.waitFor() == 0) {
                handler.onSuccess(output.toString());
            } else {
                handler.onFailure(output.toString());
            }
        } catch (IOException | InterruptedException e) {
            handler.onFailure(e.getMessage());
        }
        handler.onFinish();
    }

    private void emit(StringBuilder line, StringBuilder output, ExecuteBinaryResponseHandler handler) {
        if (line.length() > 0) {
            String text = line.toString();
            line.setLength(0);
            output.append(text).append('\n');
            handler.onProgress(text);
        }
    }
}
