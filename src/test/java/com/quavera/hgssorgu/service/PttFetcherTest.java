/*
 * Checks how PttFetcher turns the plates and users stored in Hawk into Car results and error
 * messages. Each test stores its input, then starts one fetch with a callback that puts every
 * result on a queue. A test that expects more than one result polls the queue again after the
 * fetch helper returns, and tearDown clears Hawk, the fetcher singleton and the unavailable
 * switch.
 */
package com.quavera.hgssorgu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavera.hgssorgu.App;
import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.StandIns;
import com.quavera.hgssorgu.model.Car;
import com.quavera.hgssorgu.model.User;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PttFetcherTest {

    /**
     * Gathers the callback results across threads, in the order they arrive.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.reset();
    }

    /**
     * Returns the first result, or null if none arrives within ten seconds; later results stay on
     * the queue.
     */
    private Object fetch() throws InterruptedException {
        PttFetcher.getInstance((App) RuntimeEnvironment.getApplication(), new PttFetcher.Callback() {
            @Override
            public void OnSuccess(List<Car> carInfos) {
                results.add(carInfos);
            }

            @Override
            public void OnError(String title) {
                results.add(title);
            }
        }).fetch();
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void knownAndUnknownPlatesGiveCars() throws Exception {
        // 99ZZ999 was never added to the server, so it comes back as a Car built from the plate
        // alone.
        Hawk.put(Constants.PLATES, new ArrayList<>(Arrays.asList("34ABC123", "99ZZ999")));

        @SuppressWarnings("unchecked")
        List<Car> cars = (List<Car>) fetch();

        assertEquals(2, cars.size());
        assertEquals("34ABC123", cars.get(0).plate);
        assertEquals("AKTIF", cars.get(0).productStatus);
        assertEquals("42,50", cars.get(0).saleAmount);
        assertEquals("99ZZ999", cars.get(1).plate);
        assertNull(cars.get(1).productStatus);
        // The fetched cars are also saved under CARS.
        List<Car> stored = Hawk.get(Constants.CARS);
        assertEquals(2, stored.size());
    }

    @Test
    public void refusedUsersAreSkippedUntilOneLogsIn() throws Exception {
        User refused = new User("user@mail.example", "yanlis");
        User accepted = new User("user@mail.example", "PASSWORD_PLACEHOLDER");
        // The refused user first yields a 401 error, then the accepted user yields one car. The
        // third entry is never tried, so nothing more arrives.
        Hawk.put(Constants.USERS, new ArrayList<>(Arrays.asList(refused, accepted, refused)));
        Hawk.put(Constants.PLATES, new ArrayList<>(Arrays.asList("34ABC123")));

        assertEquals("Error 401, Bir hata ile karşılaşıldı lütfen daha sonra tekrar deneyin.", fetch());
        assertEquals(1, ((List<?>) results.poll(10, TimeUnit.SECONDS)).size());
        // No user is tried after the one that logged in.
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void unavailableApiGivesConnectionError() throws Exception {
        // When the API is unavailable, the fetch reports a 404 error message instead of a car
        // list.
        StandIns.ptt.setUnavailable(true);

        assertEquals("Error 404, Bağlantı hatası", fetch());
    }
}
