// Stand-in for Media3 (androidx.media3.transformer.Transformer, not served): exports an edited
// media item to a file and reports the result to its listeners on the looper of the thread that
// built it. No video encoder is served, so the stand-in's export passes the media through: it
// copies the item's content, effects left unapplied, to the output path on a worker thread.
package androidx.media3.transformer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Transformer {

    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {
        }

        default void onError(Composition composition, ExportResult exportResult,
                ExportException exportException) {
        }
    }

    private final Context context;
    private final List<Listener> listeners;
    private final Handler handler;

    private Transformer(Context context, List<Listener> listeners, Looper looper) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listeners = listeners;
        this.handler = new Handler(looper);
    }

    public void start(EditedMediaItem item, String path) {
        Composition composition = new Composition(item);
        Thread worker = new Thread(() -> export(composition, new File(path)), "stand-in transformer");
        worker.setDaemon(true);
        worker.start();
    }

    private void export(Composition composition, File output) {
        try (InputStream in = context.getContentResolver().openInputStream(composition.item.mediaItem.getUri());
             OutputStream out = new FileOutputStream(output)) {
            if (in == null) throw new IOException("Cannot read " + composition.item.mediaItem.getUri());
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
        } catch (IOException | RuntimeException e) {
            ExportResult result = new ExportResult(output.exists() ? output.length() : -1);
            ExportException error = new ExportException("Export failed", e);
            handler.post(() -> {
                for (Listener listener : listeners) listener.onError(composition, result, error);
            });
            return;
        }
        ExportResult result = new ExportResult(output.length());
        handler.post(() -> {
            for (Listener listener : listeners) listener.onCompleted(composition, result);
        });
    }

    public static final class Builder {
        private final Context context;
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMuxerFactory(DefaultMuxer.Factory muxerFactory) {
            return this;
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            Looper looper = Looper.myLooper();
            return new Transformer(context, new ArrayList<>(listeners), looper != null ? looper : Looper.getMainLooper());
        }
    }
}
