package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private String result;

    private void load(String url) throws InterruptedException {
        result = null;
        new ImageLoader(RuntimeEnvironment.getApplication()).load(url, new ImageLoader.Listener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                result = bitmap.getWidth() > 0 ? "shown" : "empty";
            }

            @Override
            public void onLoadFailed() {
                result = "failed";
            }
        });
        for (int i = 0; i < 2000 && result == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theWechatCodeIsLoadedAndWhatIsNoPictureFails() throws Exception {
        Backend backend = new Backend();
        QrcodeResponse qr = Backend.<QrcodeResponse>call(a -> MumuApi.getInstance().fetchNotice(a)).value;
        load(qr.getQrcodeUrl());
        assertEquals("shown", result);
        load(backend.base + "no-such-picture");
        assertEquals("failed", result);
    }
}
