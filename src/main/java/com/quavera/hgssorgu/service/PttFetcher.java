/*
 * Fetches toll data for the stored plates. fetch reads the saved users and plates, then on a new
 * thread logs in if no login is cached and looks up each plate, saving the resulting cars and
 * passing them to the listener. One instance is shared, and its cached login lets later fetches go
 * straight to the lookups. Callback methods run on that worker thread, not on the Android main
 * thread, so a listener that touches views has to post back to the main thread itself.
 */
package com.quavera.hgssorgu.service;

import android.util.Log;

import com.quavera.hgssorgu.App;
import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.model.Car;
import com.quavera.hgssorgu.model.CarResponse;
import com.quavera.hgssorgu.model.LoginResponse;
import com.quavera.hgssorgu.model.User;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PttFetcher {

	/**
	 * Set by the first successful login and never cleared here, so every later fetch reuses its
	 * user id.
	 */
	private LoginResponse mLoginResponse;
	private Callback mListener;
	private final PttService mPttService;
	private final Tracker mTracker;
	private final App mApp;

	private static PttFetcher instance;


	public static PttFetcher getInstance(App app, Callback listener) {
		if (instance == null) {
			instance = new PttFetcher(app, listener);
		}
		// Results go to the screen that asked last, not to one that may be gone.
		instance.mListener = listener;
		return instance;
	}


	private PttFetcher(App app, Callback listener) {
		mApp = app;
		mPttService = app.getPttService();
		mListener = listener;
		mTracker = app.getDefaultTracker();
	}

	public void fetch() {

		// Both lists are read now, on the calling thread, so changes saved after fetch starts are
		// not seen by this run.
		final List<User> users = Hawk.get(Constants.USERS, new ArrayList<User>());
		final List<String> plates = Hawk.get(Constants.PLATES, new ArrayList<String>());

		new Thread(new Runnable() {
			@Override
			public void run() {
				// One fetch at a time, so that a second one finds the first one's login.
				synchronized (PttFetcher.this) {
					if (mLoginResponse == null) {
						login(users, plates);
					} else {
						getInfos(plates);
					}
				}
			}
		}).start();

	}

	private void login(List<User> users, List<String> plates) {

		// Users are tried in order until one succeeds, and each failure reports OnError, so a
		// listener can see several errors and then a success within one fetch. With no users,
		// nothing is reported at all.
		for (User user : users) {

			try {
				Response<LoginResponse> response = mPttService.login(user.user, user.pass).execute();
				LoginResponse loginResponse = response.body();
				if (loginResponse == null) {
					// An error status has no body; it is reported as a connection error below.
					throw new IOException("HTTP " + response.code());
				}
				if(loginResponse.success  == 1) {
					mLoginResponse = loginResponse;
					getInfos(plates);
					return;
				} else {
					mListener.OnError("Error 401, Bir hata ile karşılaşıldı lütfen daha sonra tekrar deneyin.");
				}
				// Reached only for a refused login, because a success returns first.
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("error")
						.setAction("401")
						.setLabel(loginResponse.message)
						.build());
			} catch (IOException e) {
				e.printStackTrace();
				mListener.OnError("Error 404, Bağlantı hatası");
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("error")
						.setAction("404")
						.build());
			}
		}
	}

	private void getInfos(List<String> plates) {

		List<Car> cars = new ArrayList<>();
		Log.d("", "11111111111");
		for (String plate : plates) {

			Log.d("", "22222222222");

			if (plate.length() == 0) {
				continue;
			}

			try {
				JsonElement carResponseJson = mPttService.getCarInfo(plate, mLoginResponse.result.user_numid).execute().body();

				// getAsString turns a numeric 200 into "200" too, so the check matches whether the
				// JSON holds the code as a number or as text.
				if (carResponseJson != null && carResponseJson.getAsJsonObject().has("code") && carResponseJson.getAsJsonObject().get("code").getAsString().equals("200")) {

					Gson gson = new Gson();
					CarResponse carResponse = gson.fromJson(carResponseJson, CarResponse.class);

					for (CarResponse.Product product : carResponse.products) {
						Car car = new Car(product, plate);
						cars.add(car);
					}
				} else {
					// A plate without a valid lookup still gets an entry built from the plate
					// alone, so it still shows up in the list.
					Car car = new Car(plate);
					cars.add(car);
				}
			} catch (IOException e) {
				mListener.OnError("Error 405, Hata");
				Log.d("", String.valueOf(e.getMessage()));
				e.printStackTrace();
				// A partial list is neither stored nor reported as success.
				return;
			}
		}

		Log.d("", "a3333333333333");

		// With no plates, an empty list is still saved and delivered as a success.
		Hawk.put(Constants.CARS, cars);
		mListener.OnSuccess(cars);
	}

	public interface Callback {

		void OnSuccess(List<Car> carInfos);

		void OnError(String title);
	}

}
