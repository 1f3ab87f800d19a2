package com.dalvefen.sdk.barcode;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A headworn optimized scanner Fragment.
 * <p>
 * Arguments may be passed to the fragment via arguments bundle, keyed by
 * {@link #ARG_LICENSE_KEY}, {@link #ARG_ZOOM_IN_MODE}, {@link #ARG_BARCODE_TYPES}
 * and {@link #ARG_SCANNING_RECT}.
 * <p>
 * A callback interface must be implemented and set via {@link #setListener} to receive results.
 */
public class ScannerFragment extends Fragment implements TextureView.SurfaceTextureListener {
    /**
     * Argument key for the scanner license key.
     */
    public static final String ARG_LICENSE_KEY = "license_key";

    /**
     * Argument key selecting whether the scanner only scans for barcodes visible in the
     * scanning area or the entire camera frame.
     */
    public static final String ARG_ZOOM_IN_MODE = "zoom_in_mode";

    /**
     * Argument key for a list of barcode types to restrict the scanner to only scan those types.
     * (See {@link BarcodeType} for names)
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String ARG_BARCODE_TYPES = "barcode_types";

    /**
     * Argument key for the rectangle to use for the scanning area on the camera viewfinder.
     */
    public static final String ARG_SCANNING_RECT = "scanning_rect";

    /**
     * A callback interface that must be implemented to receive results from the scanner.
     */
    public interface Listener {

        /**
         * Called when scanning is complete.
         *
         * @param frame   A bitmap of the frame on which the scan result was determined.
         * @param results An array of {@link ScanResult}.
         */
        void onScanResult(Bitmap frame, ScanResult[] results);

        /**
         * Called when an error occurs.
         */
        void onError();
    }

    /** The size of the frames that the camera hands to the scanner. */
    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private Scanner2 scanner;
    private boolean zoomInMode;
    private Rect scanningRect;
    private OrientationEventListener orientationListener;
    private int deviceOrientation;
    private int sensorOrientation;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private boolean started;
    private SurfaceTexture surfaceTexture;
    private int viewWidth;
    private int viewHeight;
    private Surface previewSurface;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;

    /**
     * Creates the fragment; set its arguments and listener before adding it.
     */
    public ScannerFragment() {
    }

    /**
     * Keeps the listener that receives results and errors.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads the arguments and makes the scanner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        zoomInMode = args.getBoolean(ARG_ZOOM_IN_MODE);
        scanningRect = args.getParcelable(ARG_SCANNING_RECT);
        Bundle engineBundle = new Bundle();
        engineBundle.putString(Scanner2Constants.PARAM_LICENSE_KEY, args.getString(ARG_LICENSE_KEY));
        try {
            scanner = Scanner2Factory.getScanner(getActivity(), engineBundle);
            String[] names = args.getStringArray(ARG_BARCODE_TYPES);
            if (names != null) {
                BarcodeType[] types = new BarcodeType[names.length];
                for (int i = 0; i < names.length; i++) {
                    types[i] = BarcodeType.valueOf(names[i]);
                }
                scanner.setFormats(types);
            }
        } catch (Exception e) {
            reportError();
        }
        orientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // orientation is in degrees, 0 to 359, or ORIENTATION_UNKNOWN when the device lies flat.
                if (orientation != ORIENTATION_UNKNOWN) {
                    deviceOrientation = (orientation + 45) / 90 * 90 % 360;
                }
            }
        };
    }

    /**
     * The camera passed to each callback is the device the callback concerns.
     */
    private final CameraDevice.StateCallback cameraCallback = new CameraDevice.StateCallback() {
        /**
         * Creates the session that feeds the preview and the image reader.
         */
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            previewSurface = new Surface(surfaceTexture);
            try {
                camera.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                        sessionCallback, backgroundHandler);
            } catch (Exception e) {
                reportError();
            }
        }

        /**
         * Closes the camera.
         */
        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        /**
         * Closes the camera and reports the error.
         */
        @Override
        public void onError(CameraDevice camera, int error) {
            // error is one of the CameraDevice.StateCallback ERROR_ constants.
            camera.close();
            cameraDevice = null;
            reportError();
        }
    };

    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        /**
         * Copies the latest frame's Y plane and scans it.
         */
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            try {
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                byte[] luminance = new byte[width * height];
                for (int row = 0; row < height; row++) {
                    buffer.position(row * plane.getRowStride());
                    buffer.get(luminance, row * width, width);
                }
                scan(luminance, width, height);
            } finally {
                image.close();
            }
        }
    };

    /**
     * Exactly one of these two callbacks fires for each session creation request.
     */
    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        /**
         * Starts the repeating preview request.
         */
        @Override
        public void onConfigured(CameraCaptureSession session) {
            captureSession = session;
            try {
                CaptureRequest.Builder request = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                request.addTarget(previewSurface);
                request.addTarget(imageReader.getSurface());
                session.setRepeatingRequest(request.build(), null, backgroundHandler);
            } catch (Exception e) {
                reportError();
            }
        }

        /**
         * Reports the error.
         */
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            reportError();
        }
    };

    /**
     * Builds the camera preview under the scanning-area overlay.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        TextureView textureView = new TextureView(getActivity());
        textureView.setSurfaceTextureListener(this);
        layout.addView(textureView);
        layout.addView(new OverlayView(getActivity()));
        return layout;
    }

    /**
     * Starts the background thread and opens the camera once the preview can show it.
     */
    @Override
    public void onStart() {
        super.onStart();
        backgroundThread = new HandlerThread("ScannerBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        orientationListener.enable();
        started = true;
        if (surfaceTexture != null) {
            openCamera();
        }
    }

    /**
     * Closes the camera and stops the background thread.
     */
    @Override
    public void onStop() {
        started = false;
        orientationListener.disable();
        closeCamera();
        backgroundThread.quitSafely();
        super.onStop();
    }

    /**
     * Opens the camera when the fragment is started.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // width and height are the new surface size in pixels.
        surfaceTexture = surface;
        onSurfaceTextureSizeChanged(surface, width, height);
        if (started) {
            openCamera();
        }
    }

    /**
     * Keeps the view's size, to map the scanning area onto frames.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Closes the camera.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the texture itself.
        surfaceTexture = null;
        closeCamera();
        return true;
    }

    /**
     * Nothing to do: frames reach the scanner through the image reader.
     */
    @SuppressWarnings("UnusedParameters")
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The framework calls this on every frame drawn into the texture.
    }

    private void openCamera() {
        if (scanner == null) {
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        surfaceTexture.setDefaultBufferSize(FRAME_WIDTH, FRAME_HEIGHT);
        imageReader = ImageReader.newInstance(FRAME_WIDTH, FRAME_HEIGHT, ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
        try {
            String cameraId = manager.getCameraIdList()[0];
            Integer orientation = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : 0;
            manager.openCamera(cameraId, cameraCallback, backgroundHandler);
        } catch (Exception e) {
            reportError();
        }
    }

    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /** The scanning area in a view of that size: the argument's rect, else a centred one. */
    private Rect scanningArea(int width, int height) {
        if (scanningRect != null) {
            return scanningRect;
        }
        return new Rect(width / 5, height / 5, width * 4 / 5, height * 4 / 5);
    }

    private void scan(byte[] luminance, int width, int height) {
        Rect crop = null;
        if (zoomInMode && viewWidth > 0 && viewHeight > 0) {
            Rect area = scanningArea(viewWidth, viewHeight);
            crop = new Rect(area.left * width / viewWidth, area.top * height / viewHeight,
                    area.right * width / viewWidth, area.bottom * height / viewHeight);
        }
        final ScanResult[] results = scanner.scan(luminance, width, height, crop);
        if (results == null) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = luminance[i] & 0xff;
            pixels[i] = Color.rgb(y, y, y);
        }
        Matrix upright = new Matrix();
        upright.postRotate((sensorOrientation + deviceOrientation) % 360);
        final Bitmap frame = Bitmap.createBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888),
                0, 0, width, height, upright, false);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onScanResult(frame, results);
            }
        });
    }

    private void reportError() {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError();
            }
        });
    }

    /**
     * Shades what lies outside the scanning area, frames the area and moves a scan line across it.
     */
    class OverlayView extends View {
        private final Paint shade = new Paint();
        private final Paint border = new Paint();
        private final Paint line = new Paint();
        private final Rect area = new Rect();
        private float linePosition;

        /**
         * Sets up the paints and starts the scan line's animation.
         */
        public OverlayView(Context context) {
            super(context);
            shade.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(4);
            line.setColor(Color.RED);
            line.setStrokeWidth(3);
            Animation sweep = new Animation() {
                /**
                 * Moves the scan line.
                 */
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // interpolatedTime runs from 0 to 1 across the animation, after the interpolator is
                    // applied.
                    linePosition = interpolatedTime;
                    invalidate();
                }
            };
            sweep.setDuration(2000);
            sweep.setRepeatCount(Animation.INFINITE);
            sweep.setRepeatMode(Animation.REVERSE);
            startAnimation(sweep);
        }

        /**
         * Places the scanning area in the view.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // left, top, right and bottom are relative to the parent view.
            area.set(scanningArea(right - left, bottom - top));
        }

        /**
         * Shades the outside of the scanning area, frames it and draws the scan line.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            canvas.drawRect(0, 0, width, area.top, shade);
            canvas.drawRect(0, area.bottom, width, height, shade);
            canvas.drawRect(0, area.top, area.left, area.bottom, shade);
            canvas.drawRect(area.right, area.top, width, area.bottom, shade);
            canvas.drawRect(area, border);
            float y = area.top + linePosition * area.height();
            canvas.drawLine(area.left, y, area.right, y, line);
        }
    }
}
