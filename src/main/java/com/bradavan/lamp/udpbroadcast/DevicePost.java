/*
 * Lazily created singleton that passes UTF-8 text, or bytes received from a device, to the shared
 * PSL object for encryption or decryption, with the work running on RxJava's io scheduler. Each
 * call first registers the caller's Handler under the sType key, so PSL can report through it.
 * encryptData removes that registration only when encrypt2device returns a negative value, while
 * decryptData removes it once decryption returns. Failures are only logged.
 */
package com.bradavan.lamp.udpbroadcast;

import android.os.Handler;

import com.bradavan.lamp.utils.Init;
import com.dortevia.PSL.PSL;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class DevicePost {
    private static final String TAG = "DevicePost";
    private static DevicePost instance;

    private DevicePost() {
    }

    /**
     * Checks instance outside the lock and again inside syncInit, so the lock is only taken while
     * no instance exists yet.
     */
    public static DevicePost getObj() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new DevicePost();
        }
    }

    /**
     * Does nothing when publicKey is null; registration happens on the calling thread, before the
     * byte conversion and the encrypt call run on an io thread.
     */
    public void encryptData(String encryptContent, int sType, Handler handler, String publicKey) {
        if (publicKey != null) {
            PSL psl = PSL.GetObj();
            psl.register(sType, handler);
            Flowable.just(encryptContent).map(s -> s.getBytes("UTF-8")).subscribeOn(Schedulers.io())
                    .subscribe(bytes -> {
                        int result = psl.encrypt2device(bytes, bytes.length, publicKey, sType);
                        // A result of zero or more leaves the handler registered under sType.
                        if (result < 0) {
                            psl.unregister(sType);
                        }
                    }, throwable -> {
                        Init.showLog(TAG, "加密异常");
                    });
        }
    }
    public void decryptData(byte[] encryptedData, int dataLength, Handler handler, String privateKey, int sType) {
        PSL psl = PSL.GetObj();
        // Unregistering first replaces any handler left under the same sType by an earlier call.
        psl.unregister(sType);
        psl.register(sType, handler);
        Observable.just(encryptedData).subscribeOn(Schedulers.io())
                .subscribe(bytes -> {
                    psl.decrypt_from_device(bytes, dataLength, privateKey, sType);
                    psl.unregister(sType);
                }, throwable -> {
                    Init.showLog(TAG, "解密异常");
                });
    }

}
