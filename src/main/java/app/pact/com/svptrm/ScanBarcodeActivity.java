/*
 * Reads a QR code from the camera preview and finishes with its text. The camera is opened only
 * when the preview surface exists and the activity is in the foreground. surfaceCreated and
 * onResume open it, and pause, surface loss, destroy, back or a successful read release it. Each
 * preview frame goes to onPreviewFrame, which decodes it with a reused zxing reader until the
 * first text arrives. DevolverCodigo then wraps that text in a Barcode and ends the activity.
 * Failures opening the camera show a dialog whose button finishes with RESULT_CANCELED.
 */
package app.pact.com.svptrm;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a ticket's QR code with the camera. Each preview frame (NV21) is decoded with zxing; the
 * first text read is returned as a Barcode under "barcode" with CommonStatusCodes.SUCCESS. Going
 * back returns no data.
 */
public class ScanBarcodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume can tell that the surface
     * survived the pause and that surfaceCreated will not be called again to reopen the camera.
     */
    private boolean superficieCreada = false;
    /**
     * Once true, every later frame is ignored, so DevolverCodigo runs once even when more frames
     * are already queued.
     */
    private boolean codigoLeido = false;
    /**
     * Cached from the camera parameters when the camera opens; 0 means unknown, and onPreviewFrame
     * then asks the camera for the size itself.
     */
    private int anchoPreview = 0;
    private int altoPreview = 0;

    /**
     * One reader serves every frame; it is reset in the finally block after each decode attempt.
     */
    private final QRCodeReader qrCodeReader = new QRCodeReader();
    /**
     * Holds only TRY_HARDER, added in onCreate and passed to every decode.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    private String TAG = "Response";
    private String LogTAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);

        LogTAG = getResources().getString(R.string.LogTAG);
        setTitle("Escanear código QR");

        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // The camera is not opened here, because the surface is not ready yet; surfaceCreated
        // opens it through this callback.
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
        // Coming back from onPause with the surface still there: the camera is opened again.
        if (superficieCreada && camera == null) {
            AbrirCamara();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, LogTAG + "onPause()");
        // Releasing on pause frees the camera while the screen is hidden; onResume reopens it if
        // the surface still exists.
        LiberarCamara();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, LogTAG + "onDestroy()");
        // LiberarCamara does nothing when the camera is already null, so calling it again after
        // onPause is harmless.
        LiberarCamara();
    }

    @Override
    public void onBackPressed() {
        // Cancelled: no data goes back to the caller.
        LiberarCamara();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    //region SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        superficieCreada = true;
        AbrirCamara();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The camera can be null here when opening it failed or it was already released.
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped before the display is changed, then restarted on the new
            // surface with this activity still receiving frames.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        superficieCreada = false;
        LiberarCamara();
    }
    //endregion

    //region Cámara
    private void AbrirCamara() {
        // surfaceCreated and onResume can both call this method, so the guard keeps a single
        // Camera instance.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera, or null when the device has
            // none.
            camera = Camera.open();
            if (camera == null) {
                MessageShow1(true, "Cámara no disponible", "", getResources().getString(R.string.btnSalir));
                return;
            }
            Camera.Parameters parametros = camera.getParameters();
            Camera.Size previewSize = parametros.getPreviewSize();
            if (previewSize != null) {
                anchoPreview = previewSize.width;
                altoPreview = previewSize.height;
            }
            // Rotates only what is shown on screen; the frame bytes given to onPreviewFrame keep
            // the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // Releases a camera that opened but failed later in setup, so it is not left held
            // before the dialog appears.
            LiberarCamara();
            MessageShow1(true, "No se pudo abrir la cámara", "", getResources().getString(R.string.btnSalir));
        }
    }

    private void LiberarCamara() {
        if (camera != null) {
            try {
                // The callback is cleared before stopping, so no frame reaches onPreviewFrame with
                // a camera that is about to be released.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception ex) {
                Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            }
            // Kept outside the try, so the camera is released and nulled even if stopping the
            // preview threw.
            camera.release();
            camera = null;
        }
    }
    //endregion

    //region Lectura del código
    @Override
    public void onPreviewFrame(byte[] data, Camera _camera_) {
        if (codigoLeido || data == null) {
            return;
        }
        int ancho = anchoPreview;
        int alto = altoPreview;
        // Fallback when the cached size is 0; if the camera was already released, getParameters
        // throws and the frame is dropped.
        if (ancho == 0 || alto == 0) {
            try {
                Camera.Size previewSize = _camera_.getParameters().getPreviewSize();
                ancho = previewSize.width;
                alto = previewSize.height;
            } catch (Exception ex) {
                return;
            }
        }

        String texto = null;
        try {
            // The Y plane of the NV21 frame is read as it is (no rotation).
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, ancho, alto, 0, 0, ancho, alto, false);
            // NV21 stores width times height luminance bytes first (a 640x480 frame has 307200 of
            // them), so the source above covers exactly the Y plane with no crop.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // decode throws when the frame holds no readable QR code; the catch below turns that
            // into a null text.
            Result result = qrCodeReader.decode(bitmap, hints);
            texto = result.getText();
        } catch (Exception ex) {
            // No code in this frame: wait for the next one.
            texto = null;
        } finally {
            // Runs on both success and failure, so no state from one frame carries into the next.
            qrCodeReader.reset();
        }

        if (texto != null) {
            // Set before returning the result, so frames still arriving while the activity
            // finishes are skipped.
            codigoLeido = true;
            DevolverCodigo(texto);
        }
    }

    private void DevolverCodigo(String _texto_) {
        // Released first, so no further frame is decoded after the result is chosen.
        LiberarCamara();

        // The same text fills both displayValue and rawValue; format and value format are fixed to
        // QR_CODE and TEXT whatever the content.
        Barcode barcode = new Barcode();
        barcode.displayValue = _texto_;
        barcode.rawValue = _texto_;
        barcode.format = Barcode.QR_CODE;
        barcode.valueFormat = Barcode.TEXT;

        Intent data = new Intent();
        data.putExtra("barcode", barcode);
        // CommonStatusCodes.SUCCESS is 0, the same value as RESULT_CANCELED, so the caller tells a
        // read from a cancel by whether the "barcode" extra is present.
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }
    //endregion

    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside tap, so its single button is the
        // only way out.
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Only when _finActivity is true does the button end the screen
                                // with RESULT_CANCELED; otherwise it just closes the dialog.
                                if (_finActivity) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
