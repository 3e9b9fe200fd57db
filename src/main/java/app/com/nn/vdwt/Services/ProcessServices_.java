/*
 * Provides the single shared ProcessServices instance and moves each @Background method off the
 * caller's thread. getInstance_ builds the instance once, keeping the application context. Each
 * override queues a BackgroundExecutor task that runs the parent method and forwards any Throwable
 * to the default uncaught exception handler.
 */
package app.com.nn.vdwt.Services;

import android.content.Context;
import android.graphics.Bitmap;

import app.com.nn.vdwt.Interface.IOnFinish;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProcessServices_
    extends ProcessServices
{

    private static ProcessServices_ instance_;
    /**
     * Kept separately from the parent's context field, which stays null until setContext is
     * called.
     */
    private Context context_;

    private ProcessServices_(Context context) {
        context_ = context;
    }

    /**
     * Creates the instance on the first call only, so later calls ignore their context argument.
     * The view-change notifier is swapped out while the bean is built and put back afterwards.
     */
    public static ProcessServices_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ProcessServices_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    @Override
    public void addOverlay(final String inputVideoPath, final String photoPathOverlay, final long bitrate, final boolean isFast, final IOnFinish finish) {
        // Returns at once; the parent's method body, including its FFmpeg launch, runs on an
        // executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProcessServices_.super.addOverlay(inputVideoPath, photoPathOverlay, bitrate,isFast, finish);
                } catch (Throwable e) {
                    // Hands any error to the default handler so a failure inside the task is not
                    // swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void saveFinalBitmap(final Bitmap b, final IOnFinish finish) {
        // The JPEG write happens on the executor thread, so the callback fires there too.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProcessServices_.super.saveFinalBitmap(b, finish);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void saveBitmap(final Bitmap b, final int videoWidth, final int videoHeight, final IOnFinish finish) {
        // The parameters are final so the anonymous task can capture them for later use.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProcessServices_.super.saveBitmap(b, videoWidth, videoHeight, finish);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void addGiftoVideo(final String inputVideoPath, final String photoPathOverlay, final float x, final float y, final int photoHeight, final IOnFinish finish) {
        // x and y are forwarded unchanged as the parent's X and Y.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProcessServices_.super.addGiftoVideo(inputVideoPath, photoPathOverlay, x, y, photoHeight, finish);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
