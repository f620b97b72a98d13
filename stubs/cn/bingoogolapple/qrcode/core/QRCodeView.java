// Stand-in for BGAQRCode's QRCodeView: a camera preview that, while spotting, hands each preview
// frame to the subclass's decoder and reports a found code to the Delegate on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView preview;
    private final Paint rectPaint = new Paint();
    private Delegate delegate;
    private Camera camera;
    private boolean spotting, dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Decodes one preview frame (NV21, width x height); null when it holds no code. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the back camera; the preview starts once the surface exists. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewCallback(this);
        SurfaceHolder holder = preview.getHolder();
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    /** Starts handing preview frames to the decoder and shows the scan frame. */
    public void startSpotAndShowRect() {
        spotting = true;
        invalidate();
    }

    public void stopCamera() {
        spotting = false;
        invalidate();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        handler.removeCallbacksAndMessages(null);
        delegate = null;
    }

    /** One preview frame from the camera (its preview size gives the frame's size). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        long sum = 0;
        int n = size.width * size.height, samples = 0;
        for (int i = 0; i < n; i += 97, samples++) {
            sum += data[i] & 0xff;
        }
        final boolean isDark = samples > 0 && sum / samples < 60;
        // Here each frame is decoded synchronously on the preview-callback thread, while the
        // library's QRCodeView hands frames to a background task for decoding.
        final String text = processData(data, size.width, size.height);
        if (text != null) {
            spotting = false;
        }
        if (isDark == dark && text == null) {
            return;
        }
        final boolean brightnessChanged = isDark != dark;
        dark = isDark;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) return;
                if (brightnessChanged) delegate.onCameraAmbientBrightnessChanged(isDark);
                if (text != null) delegate.onScanQRCodeSuccess(text);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            stopCamera();
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** The scan frame: a centred square while spotting. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (spotting) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f, x = (getWidth() - side) / 2, y = (getHeight() - side) / 2;
            canvas.drawRect(x, y, x + side, y + side, rectPaint);
        }
    }
}
