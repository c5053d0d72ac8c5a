// Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView of dm77's barcodescanner library
// (served only as an AAR): a scanner view without a camera. Whoever drives it hands it the frames
// the camera would give (scanFrame); it decodes them with the served zxing core and calls the
// ResultHandler with the zxing Result.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * A view that decodes barcodes from the frames it is given while its "camera" is started. A
 * result goes to the handler once; the handler must be set again to take the next one.
 */
public class ZXingScannerView extends FrameLayout {

    /** Receives what the view decoded. */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /**
     * Decodes one frame as the camera preview gives it (its first width * height bytes are the
     * luminance, as in NV21). When a code is found, the handler is called on the main looper.
     *
     * @return true if a code was found and handed on
     */
    public boolean scanFrame(byte[] data, int width, int height) {
        final ResultHandler handler = resultHandler;
        if (!cameraStarted || handler == null) {
            return false;
        }
        final Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return false;
        } finally {
            reader.reset();
        }
        resultHandler = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
        return true;
    }
}
