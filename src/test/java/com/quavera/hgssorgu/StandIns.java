package com.quavera.hgssorgu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavera.hgssorgu.model.Account;
import com.quavera.hgssorgu.model.Transition;
import com.quavera.hgssorgu.service.HgsFetcher;
import com.quavera.hgssorgu.service.PttFetcher;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.HgsPortalServer;
import standin.PttApiServer;

/**
 * Starts the stand-in servers once, with the data the tests expect, and points App's settings at
 * them. Call start() from @BeforeClass, before App is created, and reset() from @After.
 */
public class StandIns {

    public static final String HGS_EMAIL = "musteri@mail.example";
    public static final String HGS_PASSWORD = "gizli";

    public static PttApiServer ptt;
    public static HgsPortalServer hgs;

    public static synchronized void start() throws Exception {
        if (ptt != null) {
            return;
        }
        ptt = new PttApiServer();
        // The user that App seeds on first start.
        ptt.addUser("user@mail.example", "PASSWORD_PLACEHOLDER", "7001");
        ptt.addProduct("34ABC123", "AKTIF", "96495819", "42,50", 1);
        ptt.addProduct("06DEF456", "PASIF", "11112222", "0,00", 2);
        System.setProperty("ptt.url", ptt.start());

        hgs = new HgsPortalServer();
        Account first = account("34ABC123", "96495819", "Ziraat", "42,50",
                new Transition("O-4", "Kemerburgaz", "01.12.2026", "Gebze", "01.12.2026", "12,00", "Geçiş"),
                new Transition("O-7", "Hadımköy", "02.12.2026", "Kınalı", "02.12.2026", "30,00", "Geçiş"));
        Account second = account("34XYZ789", "33334444", "Ziraat", "10,00");
        Account third = account("06DEF456", "11112222", "Garanti", "0,00",
                new Transition("FSM", "Asya", "03.12.2026", "Avrupa", "03.12.2026", "15,00", "Köprü"));
        hgs.addCustomer(HGS_EMAIL, HGS_PASSWORD, Arrays.asList(first, second, third));
        System.setProperty("hgs.url", hgs.start());
    }

    private static Account account(String plate, String label, String bank, String price,
                                   Transition... transitions) {
        Account account = new Account(plate, label, bank, price);
        account.transitions = Arrays.asList(transitions);
        return account;
    }

    /**
     * Forgets what a test stored: Hawk, the fetchers that hold the test's App, and a server left
     * unavailable.
     */
    public static void reset() throws Exception {
        ptt.setUnavailable(false);
        hgs.setUnavailable(false);
        Hawk.deleteAll();
        Hawk.destroy();
        for (Class<?> fetcher : new Class<?>[]{PttFetcher.class, HgsFetcher.class}) {
            Field instance = fetcher.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
