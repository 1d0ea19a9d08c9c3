/*
 * Runs the app under Robolectric as an interactive session driven by text commands. A reader
 * thread queues lines from standard input, and the test method's loop takes them one at a time and
 * executes each against the open dialog or the top activity. After each command it settles the
 * host, plays web view callbacks and prints any new outside intents and toasts; while no input
 * waits, it keeps the looper running in 50 ms steps. The screen listing, click and touch commands
 * cover both ordinary views and the game engine's scene, whose objects get names by reflection
 * over the game's fields.
 */
package com.galrelio.tranca;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.menu.Splash;

import localgameserver.LocalGameServer;
import localservices.LocalServices;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the program in its host, Robolectric: launches Splash on a phone-sized screen, keeps the main looper
 * and the engine's clock going, and takes typed commands on stdin, one a line (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	/**
	 * Runs this class through JUnit from a plain main method, so the session can start without a
	 * build tool's test task; the process exit code is 0 only when the run succeeded.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	/**
	 * outsideShown counts how many of the host's outside intents have been printed already; toast
	 * is the last toast reported, compared by identity so each toast is printed once; network
	 * keeps the connection that "network off" removed so that "network on" can restore it.
	 */
	private final AppHost host = new AppHost();
	private int outsideShown;
	private Toast toast;
	private NetworkInfo network;
	/**
	 * Both maps are keyed by identity on the WebView: loaded holds the last address seen for each
	 * view, and loading holds the addresses whose start was reported and whose finish or error is
	 * due at the next step.
	 */
	private final Map<WebView, String> loaded = new IdentityHashMap<>(), loading = new IdentityHashMap<>();

	/** The services run before the app starts, as the outside services do. */
	@BeforeClass
	public static void services() {
		LocalServices.start();
	}

	@Test
	public void run() throws Exception {
		// Input is read on its own thread so that the main loop can keep the looper running
		// between lines instead of blocking on standard input.
		LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				String line;
				while ((line = in.readLine()) != null) {
					commands.put(line);
				}
			} catch (Exception e) {
				// end of input
			}
			// Once the input ends or fails, a "quit" is queued so the loop below returns and the
			// test ends.
			commands.add("quit");
		});
		// A daemon thread does not keep the JVM alive when the test returns while stdin is still
		// open.
		reader.setDaemon(true);
		reader.start();
		// The device is signed in to one Google account, as a phone with the Play Store is (the device e-mail
		// that the Facebook login sends).
		shadowOf(AccountManager.get(host.app())).addAccount(new Account("player@example.com", "com.google"));
		LocalGameServer.start();
		// The device's language at launch, e.g. DEVICE_LANGUAGE=pt (unset: English).
		String language = System.getenv("DEVICE_LANGUAGE");
		if (language != null && !language.isEmpty()) {
			// The "+" form adds the language qualifier to the current ones, so the w360dp-h640dp
			// screen size from the class configuration stays in place.
			RuntimeEnvironment.setQualifiers("+" + language);
		}
		host.launch(Splash.class);
		System.out.println("started: " + name(host.top()) + " (commands: screen, click, type, touch, wait, back, menu, shot, network, language, quit)");
		while (true) {
			// With no command within 50 ms, the loop advances the app by the same amount, so
			// timers and animations progress while the user is idle.
			String line = commands.poll(50, TimeUnit.MILLISECONDS);
			if (line == null) {
				host.run(Duration.ofMillis(50));
				pages();
				continue;
			}
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.equals("quit")) {
				System.out.println("bye");
				return;
			}
			try {
				// A failing command prints its exception and the session goes on.
				System.out.println(execute(line));
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			// After each command, starts and finishes it caused are carried out, web pages get
			// their callbacks, and intents that left the app are printed, before the next line is
			// read.
			host.settle();
			pages();
			reportOutside();
			if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				System.out.println("hint (toast): " + ShadowToast.getTextOfLatestToast());
			}
			System.out.flush();
		}
	}

	private String execute(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		// arg is everything after the first space, so names with spaces (for example a card named
		// by rank and suit) reach click and the other commands whole, while w splits at most three
		// ways for type's field id and text.
		String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
		switch (w[0]) {
			case "screen":
				return screen();
			case "click": {
				View v = find(arg);
				// When no view matches and the top activity is an engine game, the name is tried
				// as a card or touch area of the scene instead.
				if (v == null && host.top() instanceof BaseGameActivity) {
					return clickArea(arg);
				}
				if (v == null) {
					return "no view " + arg;
				}
				// A web view is found by one of its page's links, so the click follows that link
				// rather than tapping the middle of the view.
				if (v instanceof WebView && links((WebView) v).contains(arg)) {
					return follow((WebView) v, arg);
				}
				tap(v);
				return "clicked " + describe(v);
			}
			case "type": {
				View v = find(w[1]);
				if (!(v instanceof EditText)) {
					return "no text field " + w[1];
				}
				((EditText) v).setText(w.length > 2 ? w[2] : "");
				return "typed into " + w[1];
			}
			case "touch":
				touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				return "touched " + w[1] + "," + w[2];
			case "wait": {
				// in step with real time, as the app's own timers and threads run in it
				long start = System.currentTimeMillis(), ms = (long) (Double.parseDouble(w[1]) * 1000);
				for (long done = 0; done < ms; done += 20) {
					host.run(Duration.ofMillis(20));
					Thread.sleep(Math.max(0, start + done + 20 - System.currentTimeMillis()));
				}
				return "now on " + name(host.top());
			}
			case "back":
				key(KeyEvent.KEYCODE_BACK);
				return "back; now on " + name(host.top());
			case "menu":
				key(KeyEvent.KEYCODE_MENU);
				return "menu";
			case "network": {
				// network off | on: the device loses or gets back its data connection
				ConnectivityManager manager = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
				// The active connection is captured only on the first network command, so later
				// "off"/"on" pairs always restore the original one.
				network = network == null ? manager.getActiveNetworkInfo() : network;
				shadowOf(manager).setActiveNetworkInfo(arg.equals("off") ? null : network);
				return "network " + arg;
			}
			case "language":
				// language <code>: the user picks another language in the device's settings, and the system tells the
				// apps (the app then closes itself, and the start ends with it)
				RuntimeEnvironment.setQualifiers("+" + arg);
				host.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
				return "device language " + arg + ", LOCALE_CHANGED sent";
			case "shot":
				return shot(arg.isEmpty() ? "shot.png" : arg);
			default:
				return "unknown command " + w[0];
		}
	}

	private static String name(Activity a) {
		return a == null ? "(no activity)" : a.getClass().getName();
	}

	private Dialog dialog() {
		// Only a dialog that is still showing counts; a dismissed latest dialog gives null so keys
		// and touches go to the activity.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog d = dialog();
		// The open dialog's decor view comes first, so find, touch and the screen listing give it
		// priority over the activity beneath.
		if (d != null && d.getWindow() != null) {
			roots.add(d.getWindow().getDecorView());
		}
		Activity a = host.top();
		if (a != null) {
			roots.add(a.getWindow().getDecorView());
		}
		return roots;
	}

	private String screen() {
		StringBuilder sb = new StringBuilder("activity: " + name(host.top()) + "\n");
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog: ").append(d.getClass().getSimpleName()).append(" (its views are listed first)\n");
		}
		for (View root : roots()) {
			list(root, sb);
		}
		if (host.top() instanceof BaseGameActivity) {
			listScene((BaseGameActivity) host.top(), sb);
		}
		return sb.toString().trim();
	}

	/** The engine screen: its visible texts, cards and touch areas, in scene coordinates (what touch takes). */
	private void listScene(BaseGameActivity game, StringBuilder sb) {
		Scene scene = game.getEngine().getScene();
		if (scene == null) {
			return;
		}
		Camera camera = game.getEngine().getCamera();
		sb.append("scene ").append((int) camera.getWidth()).append('x').append((int) camera.getHeight())
				.append(" (touch <x> <y> in these coordinates, or click <area or card name>):\n");
		// The same name map serves both the scene walk and the touch-area listing, so an area
		// shown as named can be clicked by that name.
		Map<Object, String> names = names(game);
		walk(scene, names, sb);
		for (Map.Entry<String, float[]> card : cards(game).entrySet()) {
			float[] c = card.getValue();
			sb.append("  ").append(card.getKey()).append(" [").append((int) c[0]).append(',').append((int) c[1]).append(' ')
					.append((int) c[2]).append('x').append((int) c[3]).append("] tap ").append((int) c[4]).append(',')
					.append((int) c[5]).append(c[6] < 1 ? c[7] == c[6] ? " (grey)" : " (gold)" : "").append('\n');
		}
		for (Scene.ITouchArea area : scene.getTouchAreas()) {
			// Hidden areas are still listed when a field names them, flagged "(hidden)", so the
			// user can see controls that exist but are not shown.
			if (area instanceof RectangularShape && (visible((IEntity) area) || names.containsKey(area))) {
				String name = names.containsKey(area) ? names.get(area) : area.getClass().getSimpleName();
				sb.append("  area ").append(name).append(visible((IEntity) area) ? " " : " (hidden) ")
						.append(bounds((RectangularShape) area)).append('\n');
			}
		}
	}

	private void walk(IEntity entity, Map<Object, String> names, StringBuilder sb) {
		if (!entity.isVisible()) {
			return;
		}
		if (entity instanceof Text) {
			sb.append("  text \"").append(((Text) entity).getText().replace('\n', ' ')).append("\" ")
					.append(bounds((RectangularShape) entity)).append('\n');
		} else if (entity instanceof Sprite && names.containsKey(entity) && !names.get(entity).startsWith("card ")) {
			sb.append("  sprite ").append(names.get(entity)).append(' ').append(bounds((RectangularShape) entity)).append('\n');
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			walk(entity.getChild(i), names, sb);
		}
	}

	/**
	 * The visible card faces in drawing order, named by face (a second card of the same face gets "#2"), each with
	 * its bounds, a point of it that no card drawn later covers (where a tap reaches it) and its green tint (gold
	 * when below 1: selected or highlighted; grey when blue matches it: a card that can't be picked now).
	 */
	private static Map<String, float[]> cards(BaseGameActivity game) {
		Map<Object, String> names = names(game);
		List<IEntity> faces = new ArrayList<>();
		collect(game.getEngine().getScene(), names, faces);
		List<float[]> rects = new ArrayList<>();
		for (IEntity e : faces) {
			RectangularShape s = (RectangularShape) e;
			float[] a = s.convertLocalToSceneCoordinates(0, 0);
			float[] b = s.convertLocalToSceneCoordinates(s.getWidth(), s.getHeight());
			// Both opposite corners are converted and ordered with min and abs, so the rectangle
			// stays right even if a parent scales or rotates the shape.
			rects.add(new float[] {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])});
		}
		Map<String, float[]> cards = new LinkedHashMap<>();
		for (int i = 0; i < faces.size(); i++) {
			float[] r = rects.get(i);
			float[] tap = {r[0] + r[2] / 2, r[1] + r[3] / 2};
			search:
			for (float y = r[1] + r[3] / 2; y > r[1]; y -= r[3] / 8) {
				for (float x = r[0] + 2; x < r[0] + r[2]; x += 2) {
					boolean covered = false;
					for (int j = i + 1; j < faces.size() && !covered; j++) {
						float[] o = rects.get(j);
						covered = x >= o[0] && x <= o[0] + o[2] && y >= o[1] && y <= o[1] + o[3];
					}
					if (!covered) {
						// The tap is moved right by half of up to 6 pixels, but never beyond the
						// card's right edge, so it lands inside the visible strip rather than on
						// its border.
						tap = new float[] {x + Math.min(6, r[0] + r[2] - x) / 2, y};
						break search;
					}
				}
			}
			String name = names.get(faces.get(i));
			// Duplicate faces (two decks) get "#2", "#3" and so on in drawing order, so each key
			// stays unique and clickable.
			for (int n = 2; cards.containsKey(name); n++) {
				name = names.get(faces.get(i)) + " #" + n;
			}
			cards.put(name, new float[] {r[0], r[1], r[2], r[3], tap[0], tap[1], faces.get(i).getGreen(), faces.get(i).getBlue()});
		}
		return cards;
	}

	private static void collect(IEntity entity, Map<Object, String> names, List<IEntity> faces) {
		if (!entity.isVisible()) {
			return;
		}
		// Only entities whose name begins with "card " are collected; invisible subtrees are
		// skipped whole, as their cards can't be tapped.
		if (names.get(entity) instanceof String && names.get(entity).startsWith("card ")) {
			faces.add(entity);
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			collect(entity.getChild(i), names, faces);
		}
	}

	private static boolean visible(IEntity e) {
		// An entity counts as visible only if it and every ancestor up to the root are visible.
		for (; e != null; e = e.getParent()) {
			if (!e.isVisible()) {
				return false;
			}
		}
		return true;
	}

	private static String bounds(RectangularShape s) {
		float[] a = s.convertLocalToSceneCoordinates(0, 0);
		float[] b = s.convertLocalToSceneCoordinates(s.getWidth(), s.getHeight());
		return "[" + (int) Math.min(a[0], b[0]) + "," + (int) Math.min(a[1], b[1]) + " " + (int) Math.abs(b[0] - a[0]) + "x"
				+ (int) Math.abs(b[1] - a[1]) + "]";
	}

	/** Names for the scene's objects: the game activity's fields that hold them, and the cards' faces. */
	private static Map<Object, String> names(BaseGameActivity game) {
		Map<Object, String> names = new IdentityHashMap<>();
		try {
			Field faces = CardSpriteManager.class.getDeclaredField("FACES");
			faces.setAccessible(true);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) faces.get(null)).entrySet()) {
				// Card faces are named first, and later entries use putIfAbsent, so a card held in
				// a game field keeps its card name rather than the field's.
				names.put(e.getValue(), "card " + cardName((Card) e.getKey()));
			}
			Map<Object, String> parts = new IdentityHashMap<>();
			name(game, BaseGameActivity.class, "", names, parts);
			// one level further: the entities held by the game's own objects (hands, meld areas, the button row)
			for (Map.Entry<Object, String> part : parts.entrySet()) {
				// The second level passes null for parts, so the naming goes no deeper than the
				// game's own objects.
				name(part.getKey(), Object.class, part.getValue() + ".", names, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return names;
	}

	/** Names the entities in o's fields (and in its arrays and lists) by the field; keeps the game's other objects in parts. */
	private static void name(Object o, Class<?> upTo, String prefix, Map<Object, String> names, Map<Object, String> parts)
			throws ReflectiveOperationException {
		// The walk covers o's class and its superclasses, stopping before upTo: for the game
		// activity only the app's subclasses, not BaseGameActivity's own fields.
		for (Class<?> c = o.getClass(); c != upTo && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
					continue;
				}
				f.setAccessible(true);
				Object v = f.get(o);
				if (v instanceof List) {
					// Lists are turned into arrays so both are named element by element, as
					// "field[i]".
					v = ((List<?>) v).toArray();
				}
				if (v != null && v.getClass().isArray() && !v.getClass().getComponentType().isPrimitive()) {
					for (int i = 0; i < Array.getLength(v); i++) {
						names.putIfAbsent(Array.get(v, i), prefix + f.getName() + "[" + i + "]");
					}
				} else if (v instanceof IEntity) {
					names.putIfAbsent(v, prefix + f.getName());
				} else if (parts != null && v != null && v.getClass().getName().matches("com\\.(galrelio|lormeren)\\..*")) {
					parts.putIfAbsent(v, prefix + f.getName());
				}
			}
		}
	}

	private static String cardName(Card c) {
		String[] ranks = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
		String[] suits = {"?", "clubs", "diamonds", "spades", "hearts"};
		// Ranks below 7 and suits outside 1 to 4 get no array lookup: rank -1 is named "joker",
		// everything else "back". Otherwise the rank indexes the table after subtracting 7.
		if (c.rank < 7 || c.suit < 1 || c.suit > 4) {
			return c.rank == -1 ? "joker" : "back";
		}
		return ranks[c.rank - 7] + " " + suits[c.suit];
	}

	private void list(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		String text = text(v);
		// A view is printed only if it can be found by id or text, or is a row of an adapter view;
		// bare layout containers are walked through but not listed.
		if (id != null || text != null || v.getParent() instanceof AdapterView) {
			sb.append("  ").append(describe(v)).append('\n');
		}
		if (v instanceof WebView) {
			for (String link : links((WebView) v)) {
				sb.append("    link ").append(link).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				list(g.getChildAt(i), sb);
			}
		}
	}

	private String describe(View v) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		String text = text(v);
		return (idName(v) == null ? "-" : idName(v)) + " " + v.getClass().getSimpleName()
				+ (text == null ? "" : " \"" + text + "\"") + " [" + r.left + "," + r.top + " " + r.width() + "x" + r.height() + "]";
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String text(View v) {
		// A web view is matched by its URL, a text view by its text, other views by their content
		// description; empty values count as none.
		CharSequence t = v instanceof WebView ? ((WebView) v).getUrl()
				: v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		return t == null || t.length() == 0 ? null : t.toString().replace('\n', ' ');
	}

	private View find(String key) {
		for (View root : roots()) {
			View v = find(root, key);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private View find(View v, String key) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A view matches by resource entry name, by its text, or, for a web view, by a link on its
		// page.
		if (key.equals(idName(v)) || key.equals(text(v)) || v instanceof WebView && links((WebView) v).contains(key)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		// A list shows only some of its rows: a finger scrolls on to the ones below.
		if (v instanceof AbsListView && v.canScrollVertically(1)) {
			((AbsListView) v).scrollListBy(v.getHeight() / 2);
			return find(v, key);
		}
		return null;
	}

	/** The links on a web view's page (here a web view draws nothing): what click takes to follow one. */
	private static List<String> links(WebView w) {
		List<String> links = new ArrayList<>();
		String url = w.getUrl();
		try (InputStream in = url.startsWith("file:///android_asset/") ? w.getContext().getAssets().open(url.substring(22))
				: new URL(url).openStream()) {
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			while (m.find()) {
				links.add(m.group(1));
			}
		} catch (Exception e) {
			// no page, no links
		}
		return links;
	}

	/** A tap on a link: the page's client may take it over, else the web view loads it. */
	private static String follow(WebView w, String link) {
		WebViewClient client = shadowOf(w).getWebViewClient();
		// Only http, https and file links are loaded; other schemes are left to the client or
		// ignored.
		if ((client == null || !client.shouldOverrideUrlLoading(w, link)) && link.matches("(https?|file):.*")) {
			w.loadUrl(link);
		}
		return "followed link " + link;
	}

	/** A finger's tap in the middle of the view, through its window, as a person would give it. */
	private void tap(View v) {
		Rect r = new Rect();
		// A view with no visible area on screen can't take a touch, so it gets a direct
		// performClick.
		if (!v.getGlobalVisibleRect(r) || r.isEmpty()) {
			v.performClick();
			return;
		}
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0);
		boolean handled = root.dispatchTouchEvent(down);
		// If either the down or the up event went unhandled, the view is clicked directly as well.
		handled &= root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		if (!handled) {
			v.performClick();
		}
	}

	private String clickArea(String name) {
		BaseGameActivity game = (BaseGameActivity) host.top();
		// Card names are tried before touch areas, and a card is touched at its uncovered point
		// rather than its center.
		float[] card = cards(game).get(name);
		if (card != null) {
			touch(card[4], card[5]);
			return "touched " + name + " at " + (int) card[4] + "," + (int) card[5];
		}
		Map<Object, String> names = names(game);
		for (Scene.ITouchArea area : game.getEngine().getScene().getTouchAreas()) {
			if (name.equals(names.get(area)) && area instanceof RectangularShape) {
				RectangularShape s = (RectangularShape) area;
				float[] c = s.convertLocalToSceneCoordinates(s.getWidth() / 2, s.getHeight() / 2);
				touch(c[0], c[1]);
				return "touched " + name + " at " + (int) c[0] + "," + (int) c[1];
			}
		}
		return "no view or area " + name;
	}

	/** A tap at scene coordinates on an engine screen (window pixels elsewhere), given through the window. */
	private void touch(float x, float y) {
		// The first root is the open dialog's decor view when one shows, else the activity's.
		View root = roots().get(0); // an open dialog takes the touch
		View surface = host.top() instanceof BaseGameActivity ? surface(root) : null;
		if (surface != null) {
			Camera camera = ((BaseGameActivity) host.top()).getEngine().getCamera();
			float[] o = camera.convertSurfaceToSceneCoordinates(0, 0, surface.getWidth(), surface.getHeight());
			float[] e = camera.convertSurfaceToSceneCoordinates(surface.getWidth(), surface.getHeight(), surface.getWidth(), surface.getHeight());
			int[] at = new int[2];
			surface.getLocationInWindow(at);
			// Maps scene coordinates linearly onto the render surface in window pixels. With scene
			// corners 0 and 480 across a 360-pixel surface at window x 0, scene x 240 becomes 0 +
			// 240 × 360 / 480 = 180.
			x = at[0] + (x - o[0]) * surface.getWidth() / (e[0] - o[0]);
			y = at[1] + (y - o[1]) * surface.getHeight() / (e[1] - o[1]);
		}
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(down);
		// The looper runs between down and up, matching the 50 ms gap in the events' times, so the
		// app handles the press before the release arrives.
		host.run(Duration.ofMillis(50));
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	private static View surface(View v) {
		if (v instanceof RenderSurfaceView) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = surface(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void key(int code) {
		Dialog d = dialog();
		if (d != null) {
			// An open dialog takes the key instead of the activity, as it would hold the focus on
			// a device.
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			return;
		}
		Activity a = host.top();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private String shot(String file) throws Exception {
		View v = host.top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		Dialog d = dialog();
		if (d != null && d.getWindow() != null) {
			View dv = d.getWindow().getDecorView();
			Canvas c = new Canvas(b);
			// The dialog's window is drawn centered over the activity's picture, giving one image
			// of what the screen shows.
			c.translate((v.getWidth() - dv.getWidth()) / 2f, (v.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return "saved " + file + " (" + v.getWidth() + "x" + v.getHeight() + ")";
	}

	/**
	 * A web view here loads nothing and its client hears nothing: as a browser would, the start tells the client of
	 * each new address on the top screen that its load started, and at the next step that it finished, or failed
	 * while the device has no network or no server answers.
	 */
	private void pages() {
		for (Map.Entry<WebView, String> page : loading.entrySet()) {
			WebView w = page.getKey();
			WebViewClient client = shadowOf(w).getWebViewClient();
			// Only web views still attached and having a client get the finish or error; the
			// pending entries are cleared either way.
			if (client != null && w.isAttachedToWindow()) {
				String url = page.getValue(), failure = failure(url);
				if (failure == null) {
					client.onPageFinished(w, url);
				} else {
					// The error code follows the scheme: connection errors for http(s),
					// file-not-found for file addresses, unsupported scheme for the rest.
					int code = url.startsWith("http") ? WebViewClient.ERROR_CONNECT
							: url.startsWith("file:") ? WebViewClient.ERROR_FILE_NOT_FOUND : WebViewClient.ERROR_UNSUPPORTED_SCHEME;
					// The request is a dynamic proxy answering getUrl, getMethod,
					// getRequestHeaders and isForMainFrame, which returns true.
					client.onReceivedError(w, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
							new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url)
									: m.getName().equals("getMethod") ? "GET" : m.getName().equals("getRequestHeaders") ? new HashMap<>()
									: m.getName().equals("isForMainFrame")), new WebResourceError() {
						public int getErrorCode() {
							return code;
						}

						public CharSequence getDescription() {
							return failure;
						}
					});
				}
			}
		}
		loading.clear();
		List<View> views = new ArrayList<>();
		if (host.top() != null) {
			views.add(host.top().getWindow().getDecorView());
		}
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
					views.add(((ViewGroup) v).getChildAt(c));
				}
			}
			// loaded.put returns the address stored before, so a start is reported only when the
			// view's URL differs from the last one seen; the finish or error follows on the next
			// call, one step later.
			if (v instanceof WebView && ((WebView) v).getUrl() != null && !((WebView) v).getUrl().equals(loaded.put((WebView) v, ((WebView) v).getUrl()))) {
				loading.put((WebView) v, ((WebView) v).getUrl());
				if (shadowOf((WebView) v).getWebViewClient() != null) {
					shadowOf((WebView) v).getWebViewClient().onPageStarted((WebView) v, ((WebView) v).getUrl(), null);
				}
			}
		}
		// Callbacks may start or finish activities, so the host settles after them.
		host.settle();
	}

	/** Why the page can't be had, or null when it loads. */
	private String failure(String url) {
		try {
			if (url.startsWith("file:///android_asset/")) {
				// An asset page loads when the asset opens; a missing one throws and its exception
				// text becomes the failure.
				host.app().getAssets().open(url.substring(22)).close();
				return null;
			}
			if (!url.startsWith("http")) {
				return "net::ERR_UNKNOWN_URL_SCHEME";
			}
			// With no active network, http addresses fail as disconnected without any connection
			// being tried.
			if (((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
				return "net::ERR_INTERNET_DISCONNECTED";
			}
			((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	private void reportOutside() {
		List<Intent> outside = host.outsideIntents();
		// Intents are printed from the count already shown up to the list's end, so each one is
		// reported exactly once.
		while (outsideShown < outside.size()) {
			System.out.println("opened outside the app: " + outside.get(outsideShown++));
		}
	}
}
