/*
 * Exercises HgsFetcher's steps in their required order against the portal server that StandIns
 * starts. Every test first calls init, then getSecurityImage, on the singleton. Results from the
 * fetcher's own threads reach the test through a blocking queue, which the Recorder fills from
 * every callback. The tests then check login with the right and wrong codes, the saved accounts,
 * and the error reported by each step when the portal is unavailable.
 */
package com.quavera.hgssorgu.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavera.hgssorgu.App;
import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.StandIns;
import com.quavera.hgssorgu.model.Account;
import com.quavera.hgssorgu.model.HgsUser;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HgsFetcherTest {

    /**
     * Thread-safe, so callbacks from the fetcher's threads can add results while the test thread
     * waits in poll.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private HgsFetcher fetcher;

    // Records what each step reports: a message, "success" or the image file.
    private final Recorder recorder = new Recorder();

    private class Recorder implements HgsFetcher.FetchCallback, HgsFetcher.SecurityImageCallback,
            HgsFetcher.LoginCallback {
        @Override
        public void onFailed(String message) {
            results.add(message);
        }

        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onSecurityImage(File securityImageFile) {
            results.add(securityImageFile);
        }
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void startSession() throws Exception {
        // tearDown clears the singleton, so each test gets a fetcher tied to its own application.
        fetcher = HgsFetcher.getInstance((App) RuntimeEnvironment.getApplication());
        fetcher.init(recorder);
        // init must report success before the image is requested; the image step needs the session
        // that init starts.
        assertEquals("success", next());
        fetcher.getSecurityImage(recorder);
        File image = (File) next();
        // The image file has a fixed name, so each request overwrites the previous image.
        assertEquals("temp.png", image.getName());
        byte[] png = Arrays.copyOf(Files.readAllBytes(image.toPath()), 4);
        // Checks that the file starts with the standard PNG signature bytes, showing that the
        // image was actually written.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, png);
    }

    @After
    public void tearDown() throws Exception {
        StandIns.reset();
    }

    private Object next() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    private Object login(HgsFetcher hgsFetcher, String code) throws InterruptedException {
        hgsFetcher.login(new HgsUser(StandIns.HGS_EMAIL, StandIns.HGS_PASSWORD), code, recorder);
        return next();
    }

    @Test
    public void loginWithTheImageCodeSavesEveryAccountWithItsTransitions() throws Exception {
        // One onSuccess a bank.
        assertEquals("success", login(fetcher, StandIns.hgs.lastCode()));
        // The three accounts belong to two banks, so a second success follows the first.
        assertEquals("success", next());

        List<Account> accounts = Hawk.get(Constants.HGS_SYSTEM_ACCOUNTS);
        assertEquals(3, accounts.size());
        assertEquals("34ABC123", accounts.get(0).licensePlate);
        assertEquals("96495819", accounts.get(0).label);
        assertEquals("Ziraat", accounts.get(0).bankName);
        assertEquals(2, accounts.get(0).transitions.size());
        assertEquals("Kınalı", accounts.get(0).transitions.get(1).exitStation);
        assertEquals(0, accounts.get(1).transitions.size());
        assertEquals("Garanti", accounts.get(2).bankName);
        assertEquals("Köprü", accounts.get(2).transitions.get(0).detail);
        assertTrue(fetcher.isLoggedIn());

        // The tag-serial search runs on the logged-in session and logs what it read.
        fetcher.searchLabel();
        // Polls the log for up to ten seconds, because searchLabel reports nothing through a
        // callback.
        for (int i = 0; i < 500 && !logged("aaaaaaaaa"); i++) {
            Thread.sleep(20);
        }
        assertTrue(logged("aaaaaaaaa"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        // Picks whichever of two codes differs from the real one, so the code sent is always
        // wrong.
        String wrongCode = StandIns.hgs.lastCode().equals("11111") ? "22222" : "11111";

        assertEquals("Hatalı giriş. Lütfen bilgileri kontrol edin.", login(fetcher, wrongCode));
    }

    @Test
    public void everyStepReportsAConnectionErrorWhenThePortalCannotAnswer() throws Exception {
        // Before a session page has been read.
        HgsFetcher notStarted = new HgsFetcher((App) RuntimeEnvironment.getApplication());
        assertEquals("Bağlantı Hatası", login(notStarted, "12345"));

        // tearDown turns availability back on, so later tests are unaffected.
        StandIns.hgs.setUnavailable(true);
        fetcher.init(recorder);
        assertEquals("Bağlantı Hatası", next());
        fetcher.getSecurityImage(recorder);
        assertEquals("Bağlantı Hatası", next());
        assertEquals("Bağlantı Hatası", login(fetcher, StandIns.hgs.lastCode()));
        // Each step reports the failure through onFailed instead of throwing.
        fetcher.getAccount(recorder, 0, "Ziraat");
        assertEquals("Bağlantı Hatası", next());
        fetcher.getTransitions(recorder, 0, new Account("34ABC123", "96495819", "Ziraat", "42,50"));
        assertEquals("Bağlantı Hatası", next());
    }

    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
