/*
 * Test host: the screen driver of the run command and of the tests. It starts the game server
 * stand-in, then owns the app under Robolectric as the system would: it builds each activity the
 * app starts and keeps them on a stack, pauses, stops, resumes and destroys them as they open and
 * finish, hands results back to startActivityForResult callers, and creates and starts the
 * services the app starts. After each command it returns the screen as text.
 *
 * Commands, one a line (a line starting with # is a comment):
 *   tap ID                  click a view (IDs are R.id names; android:NAME for the framework's)
 *   type ID TEXT            set the text of a text field (the rest of the line; none clears it),
 *                           which takes the focus as a finger on it would
 *   item ID N               click row N (0 = first, as onItemClick counts) of a list or grid
 *   long ID [N]             long-press a view, or row N of a list
 *   check ID                toggle a check box, radio button or switch
 *   back                    the back key: to the open dialog, else to the screen (a tab first)
 *   wait [S]                let background threads and the main looper run for S seconds (1)
 *   show                    print the screen only
 *   start CLASS [k=v ...]   open a screen as another app would; CLASS relative to the app's
 *                           package (match.MatchActivity); integer and true/false values are
 *                           int and boolean extras, "quoted" ones strings
 *   call CLASS.METHOD ARGS  a static method, e.g. call XRBridge.openWEB http://x/a.html "A title";
 *                           Context parameters get the screen, the others the ARGS in order
 * A picture the app asks the phone for (startActivityForResult of the gallery: ACTION_PICK or
 * ACTION_GET_CONTENT of images, the camera: ACTION_IMAGE_CAPTURE, or the crop screen), which no
 * activity of the app takes, is answered at once as if the user had chosen one: see Gallery.
 * Views are looked for in the open dialog first, then the screen (the current tab, then its
 * group); a hidden or disabled view cannot be used. The screen lists the activity, each shown view
 * with an id or text (id name, class, text, [x] when checked, rows of lists), the open dialogs and
 * the latest toast.
 */
package cn.net.fendario.xrbridge.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gameserver.GameServer;

public class Screen {

	public static final String PKG = "cn.net.fendario.xrbridge";
	public static final String LAUNCHER = PKG + ".StartActivity";

	/** Lifecycle states of a stacked activity (CREATED: onCreate only, it finished there). */
	static final int DESTROYED = -1, CREATED = 0, STOPPED = 1, PAUSED = 2, RESUMED = 3;

	/** One activity on the stack. */
	public static class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity activity;
		/** The intent the app started it with (the key of its request code). */
		final Intent intent;
		/** The activity that was on top when it was started, and the request code (-1: none). */
		final Entry requester;
		final int requestCode;
		/** The embedded id of the tab that asked, when a tab of the requester asked; else null. */
		final String requesterWho;
		int state;

		Entry(ActivityController<? extends Activity> controller, Intent intent, Entry requester, int requestCode,
				String requesterWho) {
			this.controller = controller;
			this.activity = controller.get();
			this.intent = intent;
			this.requester = requester;
			this.requestCode = requestCode;
			this.requesterWho = requesterWho;
		}
	}

	/** A command that cannot be carried out as written (no such view, hidden, disabled, ...). */
	public static class CommandError extends RuntimeException {
		public CommandError(String message) {
			super(message);
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private final List<Intent> startedIntents = new ArrayList<Intent>();
	private final StringBuilder out = new StringBuilder();
	private Toast seenToast;
	private int serviceStartId;
	private final GameServer server;

	/** Starts the game server stand-in on a free loopback port and points the app at it. */
	public Screen() {
		try {
			server = GameServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("game server stand-in did not start", e);
		}
		System.setProperty("xrbridge.server", "http://127.0.0.1:" + server.getPort());
		System.setProperty("xrbridge.push", String.valueOf(server.getPush().getPort()));
		// a phone with its SD card in
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Gallery.MediaStoreProvider.install();
		freshProcess();
	}

	/**
	 * The app's static fields that hold what one run of the app did, each with the value a new
	 * process starts with. Robolectric keeps the app's classes loaded from one test to the next,
	 * and the app's classes read the real clock (Robolectric's clock is not theirs): a tap window
	 * or a back-twice window opened by the test before would still be open in this one, and a
	 * group chat whose opening the test before left unfinished would block every later one.
	 */
	private static final String[][] PROCESS_STATE = {
			{ PKG + ".util.SysUtil", "lastClickTime" },
			{ PKG + ".util.BackUtil", "time" },
			{ PKG + ".rongyun.RongUtil", "loading" },
	};

	/** Each Screen is a new start of the app's process (see PROCESS_STATE). */
	private static void freshProcess() {
		for (String[] f : PROCESS_STATE) {
			Class<?> c = load(f[0]);
			Object v = ReflectionHelpers.getStaticField(c, f[1]);
			ReflectionHelpers.setStaticField(c, f[1], v instanceof Boolean ? (Object) Boolean.FALSE : (Object) 0L);
		}
	}

	/** The game server stand-in the app talks to. */
	public GameServer server() {
		return server;
	}

	public int getPort() {
		return server.getPort();
	}

	/** Opens the launcher activity; returns the screen. */
	public String launch() {
		out.setLength(0);
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(PKG, LAUNCHER)), -1);
		settle();
		return flush(true);
	}

	/** Runs one command line; returns what it printed (messages, then the screen). */
	public String run(String line) {
		out.setLength(0);
		String l = line.trim();
		if (l.isEmpty() || l.startsWith("#")) {
			return "";
		}
		String[] w = l.split("\\s+", 2);
		try {
			command(w[0], w.length > 1 ? w[1].trim() : "");
			settle();
		} catch (CommandError e) {
			throw e;
		} catch (RuntimeException e) {
			crash(e);
		} catch (Error e) {
			crash(e);
		}
		return flush(true);
	}

	/**
	 * What the device does with an exception that escapes the app's main thread: the process's
	 * uncaught-exception handler gets it, then the app is gone.
	 */
	private void crash(Throwable t) {
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		if (h != null) {
			h.uncaughtException(Thread.currentThread(), t);
		}
		out.append("the app crashed: ").append(t).append('\n');
		stack.clear();
	}

	private void command(String cmd, String rest) {
		if (cmd.equals("tap")) {
			String[] a = rest.split("\\s+");
			if (a.length == 3) {
				// tap LIST N ID: the view ID inside row N of LIST
				tapInRow(a[0], number(a[1]), a[2]);
			} else {
				usable(rest).performClick();
			}
		} else if (cmd.equals("type")) {
			String[] a = rest.split("\\s", 2);
			View v = usable(a[0]);
			if (!(v instanceof TextView)) {
				throw new CommandError(a[0] + " is a " + v.getClass().getSimpleName() + ", not a text field");
			}
			v.requestFocus();
			// a phone's Activity.getCurrentFocus() is the focused view of the activity's window;
			// Robolectric's answers only what it is told
			Activity owner = activityOf(v.getContext());
			if (owner != null) {
				shadowOf(owner).setCurrentFocus(owner.getWindow().getDecorView().findFocus());
			}
			TextView t = (TextView) v;
			t.setText(a.length > 1 ? a[1] : "");
			if (t instanceof EditText) {
				((EditText) t).setSelection(t.getText().length());
			}
		} else if (cmd.equals("item") || cmd.equals("long")) {
			String[] a = rest.split("\\s+");
			if (cmd.equals("item") && a.length < 2) {
				throw new CommandError("item ID N");
			}
			if (a.length > 1) {
				item(a[0], number(a[1]), cmd.equals("long"));
			} else {
				usable(a[0]).performLongClick();
			}
		} else if (cmd.equals("check")) {
			View v = usable(rest);
			if (!(v instanceof Checkable) && checked(v) == null) {
				throw new CommandError(rest + " is a " + v.getClass().getSimpleName() + ", not a check box or switch");
			}
			v.performClick();
		} else if (cmd.equals("back")) {
			back();
		} else if (cmd.equals("wait")) {
			try {
				waitFor(rest.isEmpty() ? 1 : Double.parseDouble(rest));
			} catch (NumberFormatException e) {
				throw new CommandError("wait [SECONDS]");
			}
		} else if (cmd.equals("show")) {
			// the screen is printed below
		} else if (cmd.equals("start")) {
			start(rest);
		} else if (cmd.equals("call")) {
			call(rest);
		} else if (cmd.equals("swipe")) {
			swipe(rest);
		} else if (cmd.equals("expire")) {
			server.endSessions();
		} else {
			throw new CommandError("unknown command: " + cmd
					+ " (tap, type, item, long, check, back, wait, show, start, call, swipe, expire)");
		}
	}

	// ---------------------------------------------------------------- accessors for tests

	/** The activity on top of the stack (an ActivityGroup when tabs are shown), or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** The activity the user sees: the top one, or its current child when it hosts tabs. */
	public Activity current() {
		Activity a = top();
		while (a instanceof ActivityGroup) {
			Activity c = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
			if (c == null) {
				break;
			}
			a = c;
		}
		return a;
	}

	/** The activities on the stack, bottom first. */
	public List<Activity> activities() {
		List<Activity> l = new ArrayList<Activity>();
		for (Entry e : stack) {
			l.add(e.activity);
		}
		return l;
	}

	/** Every intent the app asked to start an activity with, in order (those outside the app too). */
	public List<Intent> startedIntents() {
		return Collections.unmodifiableList(startedIntents);
	}

	/** A running service of the app, by class, or null. */
	public Service service(Class<? extends Service> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : c.get();
	}

	/** The view with this R.id name, looked for in the open dialog, then the top activity. */
	public View view(String id) {
		View v = find(id);
		if (v == null) {
			throw new CommandError("no view " + id + " on this screen");
		}
		return v;
	}

	/** The text of a TextView by id. */
	public String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The text of the latest toast, or null. */
	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialogs open over the current screen, latest first. */
	public List<Dialog> dialogs() {
		List<Dialog> l = new ArrayList<Dialog>();
		List<Activity> live = liveActivities();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (!d.isShowing() || l.contains(d)) {
				continue;
			}
			Activity owner = activityOf(d.getContext());
			if (owner == null || live.contains(owner)) {
				l.add(d);
			}
		}
		return l;
	}

	/** The screen as the show command prints it. */
	public String show() {
		out.setLength(0);
		return flush(true);
	}

	/** Lets the main looper run what is due and follows what the app started or finished. */
	public void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!follow()) {
				break;
			}
		}
		// ActivityManager.getRunningTasks: the app's one task, with the activity on top
		android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<android.app.ActivityManager.RunningTaskInfo>();
		if (!stack.isEmpty()) {
			android.app.ActivityManager.RunningTaskInfo t = new android.app.ActivityManager.RunningTaskInfo();
			t.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top().getClass());
			t.numActivities = stack.size();
			tasks.add(t);
		}
		shadowOf(am).setTasks(tasks);
	}

	/** Destroys every activity and service and stops the game server stand-in. */
	public void close() {
		try {
			while (!stack.isEmpty()) {
				destroy(stack.remove(stack.size() - 1));
			}
			for (ServiceController<? extends Service> c : services.values()) {
				c.destroy();
			}
			services.clear();
		} finally {
			server.stop();
		}
	}

	// ---------------------------------------------------------------- commands

	private void item(String id, int position, boolean longPress) {
		View v = usable(id);
		if (!(v instanceof AdapterView)) {
			throw new CommandError(id + " is a " + v.getClass().getSimpleName() + ", not a list or grid");
		}
		AdapterView<?> list = (AdapterView<?>) v;
		if (list.getAdapter() == null || position < 0 || position >= list.getAdapter().getCount()) {
			throw new CommandError(id + " has no row " + position + " (rows: "
					+ (list.getAdapter() == null ? 0 : list.getAdapter().getCount()) + ")");
		}
		View row = rowView(list, position);
		if (row == null) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
			row = rowView(list, position);
		}
		if (row == null) {
			row = list.getAdapter().getView(position, null, list);
		}
		long itemId = list.getAdapter().getItemId(position);
		if (longPress) {
			AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
			if (l != null) {
				l.onItemLongClick(list, row, position, itemId);
			} else if (row.isLongClickable()) {
				row.performLongClick();
			} else {
				throw new CommandError(id + " does nothing on a long press of a row");
			}
		} else if (row.hasOnClickListeners()) {
			// a row whose own view takes the tap, as a finger on it would
			row.performClick();
		} else {
			list.performItemClick(row, position, itemId);
		}
	}

	private void tapInRow(String listId, int position, String id) {
		View v = usable(listId);
		if (!(v instanceof AdapterView)) {
			throw new CommandError(listId + " is a " + v.getClass().getSimpleName() + ", not a list or grid");
		}
		AdapterView<?> list = (AdapterView<?>) v;
		if (list.getAdapter() == null || position < 0 || position >= list.getAdapter().getCount()) {
			throw new CommandError(listId + " has no row " + position);
		}
		View row = rowView(list, position);
		if (row == null) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
			row = rowView(list, position);
		}
		int viewId = v.getResources().getIdentifier(id, "id", PKG);
		View target = row == null || viewId == 0 ? null : row.findViewById(viewId);
		if (target == null || !target.isShown()) {
			throw new CommandError("no view " + id + " in row " + position + " of " + listId);
		}
		target.performClick();
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new CommandError("not a row number: " + s);
		}
	}

	private static View rowView(AdapterView<?> list, int position) {
		int i = position - list.getFirstVisiblePosition();
		return i >= 0 && i < list.getChildCount() ? list.getChildAt(i) : null;
	}

	private void back() {
		List<Dialog> ds = dialogs();
		if (!ds.isEmpty()) {
			Dialog d = ds.get(0);
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return;
		}
		Activity a = current();
		if (a == null) {
			throw new CommandError("no screen is open");
		}
		// the key goes to the screen the user sees (a tab's own activity), then to its group
		Activity target = a;
		while (target != null) {
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			if (target.dispatchKeyEvent(down) | target.dispatchKeyEvent(up)) {
				return;
			}
			target = target.getParent();
		}
	}

	private void waitFor(double seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		do {
			settle();
			main.idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		} while (System.nanoTime() < end);
	}

	private void start(String args) {
		List<String> a = words(args);
		if (a.isEmpty()) {
			throw new CommandError("start CLASS [key=value ...]");
		}
		String cls = className(a.get(0));
		Intent intent = new Intent().setComponent(new ComponentName(PKG, cls));
		for (String kv : a.subList(1, a.size())) {
			int eq = kv.indexOf('=');
			if (eq <= 0) {
				throw new CommandError("not key=value: " + kv);
			}
			String k = kv.substring(0, eq);
			String v = kv.substring(eq + 1);
			if (quoted.contains(kv)) {
				intent.putExtra(k, v);
			} else if (v.matches("-?\\d{1,10}") && Long.parseLong(v) == (int) Long.parseLong(v)) {
				intent.putExtra(k, Integer.parseInt(v));
			} else if (v.equals("true") || v.equals("false")) {
				intent.putExtra(k, Boolean.parseBoolean(v));
			} else {
				intent.putExtra(k, v);
			}
		}
		Class<?> c = load(cls);
		if (Service.class.isAssignableFrom(c)) {
			startService(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			open(intent, -1);
		}
	}

	private void call(String args) {
		List<String> a = words(args);
		if (a.isEmpty() || a.get(0).lastIndexOf('.') < 0) {
			throw new CommandError("call CLASS.METHOD ARGS");
		}
		String target = a.get(0);
		String cls = className(target.substring(0, target.lastIndexOf('.')));
		String name = target.substring(target.lastIndexOf('.') + 1);
		List<String> given = a.subList(1, a.size());
		Class<?> c = load(cls);
		Method found = null;
		for (Method m : c.getDeclaredMethods()) {
			if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			int n = 0;
			for (Class<?> p : m.getParameterTypes()) {
				if (!Context.class.isAssignableFrom(p)) {
					n++;
				}
			}
			if (n == given.size()) {
				found = m;
				break;
			}
		}
		if (found == null) {
			throw new CommandError("no static " + name + " with " + given.size() + " arguments in " + cls);
		}
		Class<?>[] types = found.getParameterTypes();
		Object[] values = new Object[types.length];
		int g = 0;
		for (int i = 0; i < types.length; i++) {
			if (Context.class.isAssignableFrom(types[i])) {
				values[i] = current() != null ? current() : RuntimeEnvironment.getApplication();
			} else {
				try {
					values[i] = convert(given.get(g++), types[i]);
				} catch (NumberFormatException e) {
					throw new CommandError("not a number: " + given.get(g - 1));
				}
			}
		}
		found.setAccessible(true);
		Object result;
		try {
			result = found.invoke(null, values);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new IllegalStateException(t);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (found.getReturnType() != void.class) {
			out.append("-> ").append(result).append('\n');
		}
	}

	private static Object convert(String s, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return Integer.parseInt(s);
		} else if (t == long.class || t == Long.class) {
			return Long.parseLong(s);
		} else if (t == boolean.class || t == Boolean.class) {
			return Boolean.parseBoolean(s);
		} else if (t == double.class || t == Double.class) {
			return Double.parseDouble(s);
		} else if (t == float.class || t == Float.class) {
			return Float.parseFloat(s);
		} else if (t == short.class || t == Short.class) {
			return Short.parseShort(s);
		} else if (t == String.class || t == CharSequence.class || t == Object.class) {
			return s;
		}
		throw new CommandError("can't pass \"" + s + "\" as a " + t.getSimpleName());
	}

	/** Words of a command line; "double quotes" keep spaces (and keep key="1" a string). */
	private final List<String> quoted = new ArrayList<String>();

	private List<String> words(String s) {
		quoted.clear();
		List<String> l = new ArrayList<String>();
		StringBuilder b = new StringBuilder();
		boolean inQuote = false, any = false, wasQuoted = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"') {
				inQuote = !inQuote;
				any = true;
				wasQuoted = true;
			} else if (Character.isWhitespace(ch) && !inQuote) {
				if (any) {
					l.add(b.toString());
					if (wasQuoted) {
						quoted.add(b.toString());
					}
				}
				b.setLength(0);
				any = false;
				wasQuoted = false;
			} else {
				b.append(ch);
				any = true;
			}
		}
		if (any) {
			l.add(b.toString());
			if (wasQuoted) {
				quoted.add(b.toString());
			}
		}
		return l;
	}

	private static String className(String name) {
		if (name.startsWith(PKG + ".")) {
			return name;
		}
		return PKG + "." + (name.startsWith(".") ? name.substring(1) : name);
	}

	private static Class<?> load(String cls) {
		try {
			return Class.forName(cls, true, Screen.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new CommandError("no class " + cls);
		}
	}

	// ---------------------------------------------------------------- views

	private int idOf(String name) {
		Context ctx = RuntimeEnvironment.getApplication();
		int id;
		if (name.startsWith("android:")) {
			id = ctx.getResources().getIdentifier(name.substring(8), "id", "android");
		} else {
			id = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
			if (id == 0) {
				id = ctx.getResources().getIdentifier(name, "id", "android");
			}
		}
		if (id == 0) {
			throw new CommandError("no id named " + name);
		}
		return id;
	}

	private View find(String name) {
		int id = idOf(name);
		for (Dialog d : dialogs()) {
			View v = onScreen(d.getWindow().getDecorView(), id);
			if (v != null) {
				return v;
			}
		}
		// a tab's views sit under its own decor view, which findViewById of the group does not enter
		for (Activity a = current(); a != null; a = a.getParent()) {
			View v = onScreen(a.getWindow().getDecorView(), id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The view with this id under root; of several (pages side by side), the one most on the screen. */
	private static View onScreen(View root, int id) {
		View best = root.findViewById(id);
		long most = 0;
		List<View> all = new ArrayList<View>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			android.graphics.Rect r = new android.graphics.Rect();
			if (v.getId() == id && v.getGlobalVisibleRect(r) && (long) r.width() * r.height() > most) {
				best = v;
				most = (long) r.width() * r.height();
			}
			if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
					all.add(((ViewGroup) v).getChildAt(c));
				}
			}
		}
		return best;
	}

	/** A view a user can reach: present, shown and enabled. */
	/** A finger drawn across view ID to the left or right, fed to the screen as touch events. */
	private void swipe(String rest) {
		String[] a = rest.split("\\s+");
		if (a.length < 2 || !(a[1].equals("left") || a[1].equals("right"))) {
			throw new CommandError("swipe ID left|right");
		}
		View v = usable(a[0]);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float w = v.getWidth() > 0 ? v.getWidth() : 400;
		float y = at[1] + v.getHeight() / 2f;
		float from = at[0] + (a[1].equals("left") ? 0.9f : 0.1f) * w;
		float to = at[0] + (a[1].equals("left") ? 0.1f : 0.9f) * w;
		Activity act = current();
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
					: i == 4 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 10, action,
					from + (to - from) * i / 4, y, 0);
			act.dispatchTouchEvent(e);
			e.recycle();
		}
		// the page settles as the phone's next frames would draw it: scrolls run to their end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		frame(act.getWindow().getDecorView());
	}

	/** What drawing a frame does to scrolling views: each takes its scroller's current place. */
	private static void frame(View v) {
		v.computeScroll();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				frame(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private View usable(String name) {
		if (name.isEmpty()) {
			throw new CommandError("which view? (an R.id name)");
		}
		View v = view(name);
		if (!v.isShown()) {
			throw new CommandError(name + " is not shown");
		}
		if (!v.isEnabled()) {
			throw new CommandError(name + " is disabled");
		}
		return v;
	}

	private static Boolean checked(View v) {
		if (v instanceof Checkable) {
			return ((Checkable) v).isChecked();
		}
		try {
			Method m = v.getClass().getMethod("isChecked");
			if (m.getReturnType() == boolean.class) {
				return (Boolean) m.invoke(v);
			}
		} catch (Exception e) {
			// not a switch
		}
		return null;
	}

	private String flush(boolean withScreen) {
		if (withScreen) {
			printScreen();
		}
		String s = out.toString();
		out.setLength(0);
		return s;
	}

	private void printScreen() {
		Activity a = top();
		if (a == null) {
			out.append("== no screen (the app has closed) ==\n");
		} else {
			out.append("== ").append(a.getClass().getSimpleName());
			Activity c = a;
			while (c instanceof ActivityGroup) {
				android.app.LocalActivityManager m = ((ActivityGroup) c).getLocalActivityManager();
				c = m.getCurrentActivity();
				if (c == null) {
					break;
				}
				out.append(" / tab ").append(m.getCurrentId()).append(": ").append(c.getClass().getSimpleName());
			}
			out.append(" ==\n");
			printViews(a.getWindow().getDecorView(), 0, null);
		}
		for (Dialog d : dialogs()) {
			out.append("-- dialog (").append(d.getClass().getSimpleName()).append(") --\n");
			printViews(d.getWindow().getDecorView(), 0, null);
		}
		Toast t = ShadowToast.getLatestToast();
		if (t != null) {
			out.append(t == seenToast ? "last toast: " : "toast: ").append(quote(ShadowToast.getTextOfLatestToast())).append('\n');
			seenToast = t;
		}
	}

	private void printViews(View v, int depth, String rowLabel) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String idName = idName(v);
		boolean appId = idName != null && !idName.startsWith("android:");
		boolean print = rowLabel != null || appId || v instanceof AdapterView
				|| (!(v instanceof ViewGroup) && (idName != null || hasText(v)));
		int childDepth = depth;
		if (print) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				b.append("  ");
			}
			if (rowLabel != null) {
				b.append(rowLabel).append(": ");
			}
			b.append(idName == null ? "-" : idName).append(' ').append(v.getClass().getSimpleName());
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				b.append(' ').append(quote(t.getText()));
				if (t.getText().length() == 0 && t.getHint() != null) {
					b.append(" hint ").append(quote(t.getHint()));
				}
			}
			if (v.getBackground() instanceof android.graphics.drawable.BitmapDrawable) {
				android.graphics.Bitmap bm = ((android.graphics.drawable.BitmapDrawable) v.getBackground()).getBitmap();
				if (bm != null) {
					b.append(String.format(" [picture %dx%d #%06x]", bm.getWidth(), bm.getHeight(),
							bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) & 0xffffff));
				}
			}
			if (v instanceof android.webkit.WebView) {
				b.append(" url ").append(quote(((android.webkit.WebView) v).getUrl()));
			}
			if (v instanceof android.widget.ImageView
					&& ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
				android.graphics.Bitmap bm = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v)
						.getDrawable()).getBitmap();
				if (bm != null) {
					b.append(" [image ").append(bm.getWidth()).append('x').append(bm.getHeight()).append(']');
				}
			}
			Boolean ch = checked(v);
			if (ch != null) {
				b.append(ch ? " [x]" : " [ ]");
			}
			if (!v.isEnabled()) {
				b.append(" (disabled)");
			}
			if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
				b.append(" rows=").append(((AdapterView<?>) v).getAdapter().getCount());
			}
			out.append(b).append('\n');
			childDepth = depth + 1;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String label = null;
				if (v instanceof AdapterView) {
					label = "row " + (((AdapterView<?>) v).getFirstVisiblePosition() + i);
				}
				printViews(g.getChildAt(i), childDepth, label);
			}
		}
	}

	private static boolean hasText(View v) {
		return v instanceof TextView && ((TextView) v).getText().length() > 0;
	}

	private static String idName(View v) {
		int id = v.getId();
		if (id == View.NO_ID || (id >>> 24) == 0) {
			return null;
		}
		try {
			android.content.res.Resources r = v.getResources();
			String pkg = r.getResourcePackageName(id);
			String entry = r.getResourceEntryName(id);
			return "android".equals(pkg) ? "android:" + entry : entry;
		} catch (android.content.res.Resources.NotFoundException e) {
			return null;
		}
	}

	private static String quote(CharSequence s) {
		if (s == null) {
			return "null";
		}
		return "\"" + s.toString().replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"") + "\"";
	}

	// ---------------------------------------------------------------- the system's part

	/** The top activity and, when it hosts tabs, its children. */
	private List<Activity> liveActivities() {
		List<Activity> l = new ArrayList<Activity>();
		Activity a = top();
		if (a != null) {
			addWithChildren(a, l);
		}
		return l;
	}

	private static void addWithChildren(Activity a, List<Activity> l) {
		l.add(a);
		for (Activity c : children(a)) {
			addWithChildren(c, l);
		}
	}

	private static List<Activity> children(Activity a) {
		List<Activity> l = new ArrayList<Activity>();
		if (a instanceof ActivityGroup) {
			Object s = Shadow.extract(((ActivityGroup) a).getLocalActivityManager());
			if (s instanceof ShadowLocalActivityManager) {
				for (ShadowLocalActivityManager.Child c : ((ShadowLocalActivityManager) s).getChildren()) {
					if (c.getActivity() != null) {
						l.add(c.getActivity());
					}
				}
			}
		}
		return l;
	}

	private static Activity activityOf(Context c) {
		while (c != null) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
			if (!(c instanceof ContextWrapper)) {
				return null;
			}
			Context base = ((ContextWrapper) c).getBaseContext();
			if (base == c) {
				return null;
			}
			c = base;
		}
		return null;
	}

	private Entry topEntry() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** One round of what the system does; true when something changed. */
	private boolean follow() {
		boolean changed = false;
		changed |= childrenFinishing();
		changed |= startedActivities();
		changed |= startedServices();
		changed |= finishedActivities();
		Entry top = topEntry();
		if (top != null && top.state != RESUMED) {
			resume(top);
			changed = true;
		}
		return changed;
	}

	/** A child's finish() finishes its group (Activity.finishFromChild). */
	private boolean childrenFinishing() {
		boolean changed = false;
		for (Entry e : new ArrayList<Entry>(stack)) {
			changed |= childFinishing(e.activity);
		}
		return changed;
	}

	private static boolean childFinishing(Activity group) {
		boolean changed = false;
		for (Activity c : children(group)) {
			changed |= childFinishing(c);
			if (c.isFinishing() && !group.isFinishing()) {
				shadowOf(c).resetIsFinishing();
				group.finishFromChild(c);
				changed = true;
			}
		}
		return changed;
	}

	private static Object shadowInstrumentation() {
		Instrumentation i = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		return Shadow.extract(i);
	}

	private boolean startedActivities() {
		Object si = shadowInstrumentation();
		List<ShadowActivity.IntentForResult> got = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult r;
		while ((r = ReflectionHelpers.callInstanceMethod(si, "getNextStartedActivityForResult")) != null) {
			got.add(r);
			ReflectionHelpers.callInstanceMethod(si, "getNextStartedActivity");
		}
		// the framework's stand-in hands them out latest first
		Collections.reverse(got);
		for (ShadowActivity.IntentForResult f : got) {
			startedIntents.add(f.intent);
			open(f.intent, f.requestCode);
		}
		return !got.isEmpty();
	}

	private boolean startedServices() {
		boolean changed = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			startService(i);
			changed = true;
		}
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			ComponentName cn = i.getComponent();
			ServiceController<? extends Service> c = cn == null ? null : services.remove(cn.getClassName());
			if (c != null) {
				c.destroy();
				changed = true;
			}
		}
		for (String k : new ArrayList<String>(services.keySet())) {
			ServiceController<? extends Service> c = services.get(k);
			if (shadowOf(c.get()).isStoppedBySelf()) {
				services.remove(k);
				c.destroy();
				changed = true;
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		String cls;
		if (intent.getComponent() != null) {
			cls = intent.getComponent().getClassName();
		} else {
			ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
			if (ri == null || !app.getPackageName().equals(ri.serviceInfo.packageName)) {
				out.append("(service outside the app: ").append(intent).append(")\n");
				return;
			}
			cls = ri.serviceInfo.name;
		}
		ServiceController<? extends Service> c = services.get(cls);
		if (c == null) {
			c = Robolectric.buildService((Class<? extends Service>) load(cls), intent).create();
			services.put(cls, c);
		} else {
			c.withIntent(intent);
		}
		c.startCommand(0, ++serviceStartId);
	}

	/** Opens the activity an intent names, as the system would; requestCode -1: no result. */
	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		String cls = null;
		ActivityInfo info = null;
		PackageManager pm = app.getPackageManager();
		if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
			cls = intent.getComponent().getClassName();
		} else if (intent.getComponent() == null) {
			ResolveInfo ri = pm.resolveActivity(intent, 0);
			if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
				cls = ri.activityInfo.name;
			}
		}
		Entry requester = topEntry();
		String who = requestCode >= 0 ? tabThatAsked(requester) : null;
		if (cls == null) {
			Intent picture = null;
			try {
				picture = requestCode >= 0 && requester != null ? Gallery.answer(intent) : null;
			} catch (java.io.IOException e) {
				throw new IllegalStateException("the host's gallery could not write its picture", e);
			}
			if (picture != null) {
				// the phone's gallery, camera or crop screen: the user's picture comes back at once
				out.append("(the phone's ").append(intent.getAction()).append(" answered: ")
						.append(picture.getData() != null ? picture.getData() : "a picture").append(")\n");
				if (requester.state == RESUMED) {
					requester.controller.pause();
					requester.state = PAUSED;
				}
				deliver(requester, who, requestCode, Activity.RESULT_OK, picture);
				return;
			}
			out.append("(opened outside the app: ").append(intent).append(")\n");
			return;
		}
		try {
			info = pm.getActivityInfo(new ComponentName(app.getPackageName(), cls), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new CommandError("activity not in the manifest: " + cls);
		}
		int flags = intent.getFlags();
		boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
		boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				|| info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
		if (clearTask) {
			while (!stack.isEmpty()) {
				destroy(stack.remove(stack.size() - 1));
			}
		} else if (clearTop || singleTop) {
			int found = -1;
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).activity.getClass().getName().equals(cls) && !stack.get(i).activity.isFinishing()) {
					found = i;
					break;
				}
			}
			if (found >= 0 && (clearTop || found == stack.size() - 1)) {
				while (stack.size() > found + 1) {
					destroy(stack.remove(stack.size() - 1));
				}
				Entry e = stack.get(found);
				if (singleTop) {
					if (e.state == RESUMED) {
						e.controller.pause();
						e.state = PAUSED;
					}
					e.controller.newIntent(intent);
					resume(e);
					return;
				}
				destroy(stack.remove(found));
			}
		}
		Entry below = topEntry();
		if (below != null && below.state == RESUMED) {
			below.controller.pause();
			below.state = PAUSED;
		}
		Class<? extends Activity> c = (Class<? extends Activity>) load(cls);
		Entry e = new Entry(Robolectric.buildActivity(c, intent), intent, requester, requestCode, who);
		stack.add(e);
		// as controller.setup(), but an activity that finishes in onCreate is not started
		e.controller.create();
		e.state = CREATED;
		if (e.activity.isFinishing()) {
			return;
		}
		e.controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
		e.state = RESUMED;
		if (below != null && below.state == PAUSED && !e.activity.isFinishing()) {
			below.controller.stop();
			below.state = STOPPED;
		}
	}

	private void resume(Entry e) {
		if (e.state == CREATED) {
			e.controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
			e.state = RESUMED;
			return;
		}
		if (e.state == STOPPED) {
			e.controller.restart();
			e.state = PAUSED;
		}
		if (e.state != RESUMED) {
			e.controller.resume();
			e.controller.postResume();
			e.controller.windowFocusChanged(true);
			e.state = RESUMED;
		}
	}

	private void destroy(Entry e) {
		if (e.state == RESUMED) {
			e.controller.pause();
			e.state = PAUSED;
		}
		if (e.state == PAUSED) {
			e.controller.stop();
		}
		e.state = DESTROYED;
		e.controller.destroy();
	}

	/**
	 * The embedded id of the tab of requester that asked for a result, or null when requester
	 * asked itself (or is null).
	 */
	private String tabThatAsked(Entry requester) {
		if (requester == null) {
			return null;
		}
		// Activity.startActivityForResult marks the activity itself; a tab's request goes
		// through its group's startActivityFromChild, which marks nothing
		boolean self = ReflectionHelpers.<Boolean>getField(requester.activity, "mStartedActivity");
		// the framework sets the mark and never reads it: clear it for the next request
		ReflectionHelpers.setField(Activity.class, requester.activity, "mStartedActivity", false);
		Activity tab = current();
		return !self && tab != requester.activity ? ReflectionHelpers.<String>getField(tab, "mEmbeddedID") : null;
	}

	/** Hands a result to the activity that asked (to, or its tab who). */
	private static void deliver(Entry to, String who, int requestCode, int resultCode, Intent data) {
		if (to.state == STOPPED) {
			to.controller.restart();
			to.state = PAUSED;
		}
		if (who == null) {
			shadowOf(to.activity).internalCallDispatchActivityResult(null, requestCode, resultCode, data);
		} else {
			// a tab's request comes back to the tab, as ActivityGroup.dispatchActivityResult does
			Activity tab = ((ActivityGroup) to.activity).getLocalActivityManager().getActivity(who);
			if (tab != null) {
				ReflectionHelpers.callInstanceMethod(tab, "onActivityResult",
						ReflectionHelpers.ClassParameter.from(int.class, requestCode),
						ReflectionHelpers.ClassParameter.from(int.class, resultCode),
						ReflectionHelpers.ClassParameter.from(Intent.class, data));
			}
		}
	}

	/** Takes finishing activities off the stack, handing results to those that asked. */
	private boolean finishedActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i >= stack.size()) {
				continue;
			}
			Entry e = stack.get(i);
			if (!e.activity.isFinishing()) {
				continue;
			}
			changed = true;
			if (e.state == RESUMED) {
				e.controller.pause();
				e.state = PAUSED;
			}
			stack.remove(i);
			Entry to = e.requester;
			boolean wasTop = i == stack.size();
			if (e.requestCode >= 0 && to != null && stack.contains(to) && !to.activity.isFinishing()) {
				ShadowActivity se = shadowOf(e.activity);
				deliver(to, e.requesterWho, e.requestCode, se.getResultCode(), se.getResultIntent());
			}
			if (wasTop && topEntry() != null && !topEntry().activity.isFinishing()) {
				resume(topEntry());
			}
			destroy(e);
		}
		return changed;
	}
}
