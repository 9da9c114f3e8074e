package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Reflector;

/**
 * The host's part for the start and the tests, as a device would do it: the manifest's services
 * are created and hand their real binders to bindService, started intents reach the running
 * service, MediaPlayer plays any data source, and stubs/web is served on 127.0.0.1:8765 (the
 * README's local web server).
 */
final class AppHost {

	/**
	 * Must match the address and port that startWebServer binds.
	 */
	static final String WEB = "http://127.0.0.1:8765/";
	private static final String PREFIX = "com.mivorio.dev130378.app269106.";
	private static HttpServer server;
	private final Map<String, Service> services = new HashMap<String, Service>();
	private int startId = 0;

	/** Creates every service of the manifest and registers its binder. */
	AppHost() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final ServiceInfo[] infos = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
		// A manifest without services gives null here, and it is treated as having none.
		for (final ServiceInfo info : infos == null ? new ServiceInfo[0] : infos) {
			@SuppressWarnings("unchecked")
			final Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
			final ComponentName name = new ComponentName(app, type);
			// Each service is created once here. Later start commands in pump go to this same
			// instance, not a new one.
			final Service service = Robolectric.buildService(type, new Intent().setComponent(name)).create().get();
			services.put(info.name, service);
			final IBinder binder = service.onBind(new Intent().setComponent(name));
			// the screens bind with or without the start action of the service they bind
			for (final String action : new String[] { null, PREFIX + "audio.action.START", PREFIX + "audio.action.PLAY", PREFIX + "AudioCache.action.START" }) {
				// Registration is for the exact intent, so a bind with any other action would not
				// receive this binder.
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
						new Intent(action).setComponent(name), name, binder);
			}
		}
		// Must run before any screen calls URL.getContent on an image.
		giveImageStreams();
		// an app on the device that takes shared text
		final ResolveInfo sharer = new ResolveInfo();
		sharer.activityInfo = new ActivityInfo();
		sharer.activityInfo.packageName = "com.example.messages";
		sharer.activityInfo.name = "com.example.messages.Compose";
		sharer.activityInfo.applicationInfo = new ApplicationInfo();
		sharer.activityInfo.applicationInfo.packageName = "com.example.messages";
		// Gives ACTION_SEND with text/plain one app that resolves it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(final DataSource source) {
				// Every data source reports 180 000 ms of audio and takes 50 ms to prepare; the
				// tests expect those values.
				return new ShadowMediaPlayer.MediaInfo(180000, 50);
			}
		});
	}

	/** As on Android, URL.getContent() hands over the stream of an image rather than decoding it. */
	static void giveImageStreams() {
		try {
			// The factory can be set only once per JVM. A second call throws an Error, which is
			// caught below, so every host may call this.
			java.net.URLConnection.setContentHandlerFactory(mime -> new java.net.ContentHandler() {
				@Override
				public Object getContent(final java.net.URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (final Error alreadySet) {
			// set earlier in this JVM
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(final Class<T> type) {
		return (T) services.get(type.getName());
	}

	/** Runs the main looper and hands started intents to their services until the time is up or done() holds. */
	boolean pump(final long millis, final Callable<Boolean> done) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The time limit is measured on the wall clock, not the looper's clock.
		final long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			// The queue is read again after each idle, so services started while handling a start
			// are also handled in this pass.
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				final Service service = services.get(started.getComponent().getClassName());
				if (service != null) {
					// startId rises across this host, so each start gets a new id.
					service.onStartCommand(started, 0, ++startId);
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (done != null && done.call()) {
				return true;
			}
			// The sleep lets work on other threads, such as downloads and status lookups, move on
			// between passes.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		// With no condition, running out the time counts as success. With a condition, false means
		// it never held.
		return done == null;
	}

	void pump() throws Exception {
		pump(200, null);
	}

	/** Pumps with the clock running, 100 ms a step (the players take 50 ms to prepare). */
	boolean playUntil(final Callable<Boolean> done) throws Exception {
		// Each check advances the looper clock by 100 ms, enough for the 50 ms preparation within
		// one step.
		return pump(5000, () -> {
			idleFor(100);
			return done.call();
		});
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(final long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the dashboard button of the named class; returns the intent the tap started. */
	static Intent tapDashboard(final String className) {
		final Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		idle();
		final GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		// The grid follows the order of R.array.activity_000_classes, so the class's index there
		// is its position.
		final int position = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes))
				.indexOf(className);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return shadowOf(dashboard).getNextStartedActivity();
	}

	/** Taps the screen's button on the dashboard grid and builds the screen from the intent it starts. */
	<T extends Activity> ActivityController<T> openFromDashboard(final Class<T> type) {
		final Intent started = tapDashboard(type.getSimpleName());
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup();
	}

	static String text(final Activity screen, final int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(final Dialog dialog, final int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String text(final View view, final int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Picks the context menu entry of that group for the list row (the item id holds the row). */
	static boolean contextItem(final Activity screen, final int group, final int row) {
		final RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		return screen.onContextItemSelected(item);
	}

	/** Long-presses the row and picks the context menu entry with the given title. */
	static void contextMenu(final ListActivity screen, final int row, final int title) {
		if (!contextItem(screen, contextMenu(screen, screen.getListView(), row), screen.getString(title))) {
			throw new AssertionError("no context menu entry " + screen.getString(title));
		}
	}

	/** The context menu the screen builds for a long-pressed row of its list. */
	static ContextMenuBuilder contextMenu(final Activity screen, final AdapterView<?> list, final int row) {
		final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// getChildAt counts only laid-out children, so the target view matches the row only when
		// the list begins at its first row. The id and position are both the row.
		screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row, row));
		return menu;
	}

	/** Picks the menu's entry with that title (any case) as the screen's context menu; false if it has none. */
	static boolean contextItem(final Activity screen, final ContextMenuBuilder menu, final String title) {
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			// Titles are compared ignoring case, and the first match wins.
			if (title.equalsIgnoreCase(item.getTitle().toString())) {
				screen.onContextItemSelected(item);
				return true;
			}
		}
		return false;
	}

	/** Serves stubs/web on 127.0.0.1:8765, as the README's local web server does. */
	static synchronized void startWebServer() throws IOException {
		// One server serves the whole JVM; later calls reuse it until stopWebServer.
		if (server != null) {
			return;
		}
		// another test run on this machine may hold the port for a moment
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
			} catch (final BindException busy) {
				if (tries == 600) {
					throw busy;
				}
				try {
					Thread.sleep(200);
				} catch (final InterruptedException e) {
					throw new IOException(e);
				}
			}
		}
		server.createContext("/", new HttpHandler() {
			public void handle(final HttpExchange exchange) throws IOException {
				// The request path is resolved under stubs/web in the working directory:
				// "/audio61566/morning.mp3" becomes stubs/web/audio61566/morning.mp3.
				final File file = new File("stubs/web", exchange.getRequestURI().getPath());
				final byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				final String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
				exchange.getResponseHeaders().set("Content-Type", type != null ? type : "text/plain");
				// A length of -1 tells HttpServer to send no body. A missing file gets 404, and an
				// empty file gets 200 with no body.
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				final OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	static synchronized void stopWebServer() {
		if (server != null) {
			// stop(0) does not wait for open exchanges. The next startWebServer creates a new
			// server.
			server.stop(0);
			server = null;
		}
	}

	/**
	 * As on Android, showDialog prepares a managed dialog on every show, not only when it creates it
	 * (registered for all in robolectric.properties).
	 */
	@Implements(Activity.class)
	public static class PreparingShadowActivity extends ShadowActivity {
		@Implementation
		@Override
		protected boolean showDialog(final int id, final Bundle args) {
			final Dialog dialog = getDialogById(id);
			if (dialog != null) {
				// Only a dialog that already exists is prepared here. On its first show, super
				// creates and prepares it.
				Reflector.reflector(ActivityReflector.class, realActivity).onPrepareDialog(id, dialog, args);
			}
			return super.showDialog(id, args);
		}
	}
}
