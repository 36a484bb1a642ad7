/*
 * Test host: Robolectric shadow of android.app.LocalActivityManager (the child activities of an
 * ActivityGroup). The framework's own one needs ActivityThread.startActivityNow, which Robolectric
 * does not support, so each child is built with Robolectric here: created, started and resumed
 * with the group, its window handed to the group (whose view tree adds the child's decor view),
 * its parent set so that getParent() and finish() from the child reach the group.
 */
package cn.net.fendario.xrbridge.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Keeps its own map of children and a group state in curState. The group's dispatch calls set
 * curState and then walk each child toward it through moveToState. startActivity builds a new
 * child or reuses an existing one, then brings it to curState.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	/** The states of the framework's LocalActivityManager, in order. */
	static final int RESTORED = 0, INITIALIZING = 1, CREATED = 2, STARTED = 3, RESUMED = 4, DESTROYED = 5;

	/** One child activity. */
	public static class Child {
		public final String id;
		Intent intent;
		/**
		 * Null until create() runs, and set back to null when startActivity replaces the activity
		 * under the same id.
		 */
		ActivityController<? extends Activity> controller;
		Activity activity;
		/**
		 * Starting at INITIALIZING makes the first moveToState call create().
		 */
		int state = INITIALIZING;
		/** Whether onStop was called since the child was last started. */
		boolean stopped;

		Child(String id) {
			this.id = id;
		}

		public Activity getActivity() {
			return activity;
		}

		public Intent getIntent() {
			return intent;
		}
	}

	@RealObject
	private LocalActivityManager realManager;

	/**
	 * Insertion-ordered, so getChildren and the dispatch loops visit children in the order they
	 * were first added; putting an existing key again keeps its place.
	 */
	private final Map<String, Child> children = new LinkedHashMap<String, Child>();
	/**
	 * Only setCurrent assigns this, and startActivity calls it only in single mode, so outside
	 * single mode it stays null.
	 */
	private Child resumed;
	/**
	 * Stays INITIALIZING until dispatchCreate, and startActivity refuses to run until then.
	 */
	private int curState = INITIALIZING;
	/**
	 * The bundle passed to dispatchCreate, holding one bundle per child id as saveInstanceState
	 * writes it; create() reads the entry for each child it builds.
	 */
	private Bundle savedStates;

	/**
	 * Read from the real manager's private fields, which its constructor sets.
	 */
	private Activity parent() {
		return ReflectionHelpers.getField(realManager, "mParent");
	}

	private boolean singleMode() {
		return ReflectionHelpers.<Boolean>getField(realManager, "mSingleMode");
	}

	/** The children that are not destroyed, in the order they were first started. */
	public List<Child> getChildren() {
		// A copy, so the dispatch loops can run even if a child's callback adds or removes
		// children meanwhile.
		return new ArrayList<Child>(children.values());
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (curState == INITIALIZING) {
			throw new IllegalStateException("Activities can't be added until the containing group has been created.");
		}
		Child r = children.get(id);
		// Resolving before any state change means an unknown intent throws before the shown child
		// is paused.
		ActivityInfo aInfo = resolve(intent);
		// In single mode, the child on show is paused to STARTED before another id is shown, but
		// only while the group itself is resumed.
		if (singleMode() && resumed != null && resumed != r && curState == RESUMED) {
			moveToState(resumed, STARTED);
		}
		if (r == null) {
			r = new Child(id);
			children.put(id, r);
		} else if (r.activity != null) {
			// filterEquals compares action, data, type, class, package and categories, but not
			// extras.
			boolean sameIntent = r.intent != null && r.intent.filterEquals(intent);
			if (r.activity.getClass().getName().equals(aInfo.name)) {
				// Taken for a non-standard launch mode or a SINGLE_TOP flag. A resumed child is
				// paused first so onNewIntent reaches a paused activity, and moveToState then
				// brings it back to the group's state.
				if (aInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE
						|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					// the activity wants onNewIntent()
					int state = r.state;
					if (state == RESUMED) {
						r.controller.pause();
						r.state = STARTED;
					}
					r.controller.newIntent(intent);
					r.intent = intent;
					moveToState(r, curState);
					if (singleMode()) {
						setCurrent(r);
					}
					return r.activity.getWindow();
				}
				// Taken for the same class and an equal intent without CLEAR_TOP: the running
				// instance is kept, and only its intent is replaced.
				if (sameIntent && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
					// the same thing is shown: it is just brought to the group's state
					r.intent = intent;
					moveToState(r, curState);
					if (singleMode()) {
						setCurrent(r);
					}
					return r.activity.getWindow();
				}
			}
			// another activity under the same id, or a standard one started anew: the old one goes
			performDestroy(r, true);
			r.activity = null;
			r.controller = null;
			children.put(id, r);
		}
		r.intent = intent;
		// Setting INITIALIZING makes moveToState call create(). For example, with the group
		// CREATED, the new child ends STARTED and is not resumed.
		r.state = INITIALIZING;
		moveToState(r, curState);
		if (singleMode()) {
			setCurrent(r);
		}
		return r.activity.getWindow();
	}

	/**
	 * An explicit component is looked up in the manifest, and a missing one becomes an
	 * IllegalArgumentException. Any other intent is resolved through the package manager, and a
	 * null result throws too.
	 */
	private ActivityInfo resolve(Intent intent) {
		try {
			if (intent.getComponent() != null) {
				return parent().getPackageManager().getActivityInfo(intent.getComponent(), 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException("activity not in the manifest: " + intent, e);
		}
		android.content.pm.ResolveInfo ri = parent().getPackageManager().resolveActivity(intent, 0);
		if (ri == null) {
			throw new IllegalArgumentException("no activity for " + intent);
		}
		return ri.activityInfo;
	}

	/**
	 * The current child is mirrored into Robolectric's ShadowActivityGroup, so the group's own
	 * getCurrentActivity agrees; a parent with any other shadow is left as it is.
	 */
	private void setCurrent(Child r) {
		resumed = r;
		Object shadow = Shadow.extract(parent());
		if (shadow instanceof ShadowActivityGroup) {
			((ShadowActivityGroup) shadow).setCurrentActivity(r == null ? null : r.activity);
		}
	}

	@SuppressWarnings("unchecked")
	private void create(Child r) {
		Activity parent = parent();
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(resolve(r.intent).name, true,
					parent.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no class for " + r.intent, e);
		}
		r.controller = Robolectric.buildActivity(cls, r.intent);
		r.activity = r.controller.get();
		attachToParent(r);
		Bundle state = savedStates != null ? savedStates.getBundle(r.id) : null;
		r.controller.create(state);
		// The controller's create may run Activity.attach, which sets mParent again, so the parent
		// is reattached after it.
		if (r.activity.getParent() != parent) {
			// attach ran within create(): set the parent again
			attachToParent(r);
		}
		r.state = CREATED;
		// An activity that calls finish() in onCreate stays CREATED and is not started.
		if (r.activity.isFinishing()) {
			return;
		}
		r.controller.start();
		if (state != null) {
			r.controller.restoreInstanceState(state);
		}
		r.controller.postCreate(state);
		r.state = STARTED;
	}

	/** What Activity.attach does for an embedded activity: parent, embedded id, window container. */
	private void attachToParent(Child r) {
		Activity parent = parent();
		// The fields are declared on Activity, so they are set through that class; setContainer
		// links the child's window to the group's window.
		ReflectionHelpers.setField(Activity.class, r.activity, "mParent", parent);
		ReflectionHelpers.setField(Activity.class, r.activity, "mEmbeddedID", r.id);
		shadowOf(r.activity).setParent(parent);
		r.activity.getWindow().setContainer(parent.getWindow());
	}

	/**
	 * Each state moves only in the directions listed. From INITIALIZING, create() reaches STARTED
	 * (or CREATED if the activity finished), and only a RESUMED target goes further. For example,
	 * CREATED to RESUMED runs start, or restart if the child was stopped, then resume and
	 * postResume.
	 */
	private void moveToState(Child r, int desired) {
		if (r.state == RESTORED || r.state == DESTROYED) {
			return;
		}
		if (r.state == INITIALIZING) {
			create(r);
			if (desired == RESUMED && r.state == STARTED) {
				r.controller.resume();
				r.controller.postResume();
				r.state = RESUMED;
			}
			return;
		}
		switch (r.state) {
		case CREATED:
			if (desired == STARTED || desired == RESUMED) {
				// A child that was stopped gets restart() (onRestart, then onStart) instead of a
				// plain start.
				if (r.stopped) {
					r.controller.restart();
					r.stopped = false;
				} else {
					r.controller.start();
				}
				r.state = STARTED;
			}
			if (desired == RESUMED) {
				r.controller.resume();
				r.controller.postResume();
				r.state = RESUMED;
			}
			return;
		case STARTED:
			if (desired == RESUMED) {
				r.controller.resume();
				r.controller.postResume();
				r.state = RESUMED;
			}
			if (desired == CREATED) {
				r.controller.stop();
				r.stopped = true;
				r.state = CREATED;
			}
			return;
		case RESUMED:
			if (desired == STARTED) {
				r.controller.pause();
				r.state = STARTED;
			}
			if (desired == CREATED) {
				r.controller.pause();
				r.controller.stop();
				r.stopped = true;
				r.state = CREATED;
			}
			return;
		}
	}

	/**
	 * A child that was never created has no activity and is skipped. Otherwise it is paused and
	 * stopped as needed before it is destroyed; a CREATED child is already stopped. mFinished
	 * makes isFinishing() true during onDestroy.
	 */
	private void performDestroy(Child r, boolean finish) {
		if (r.activity == null || r.state == DESTROYED) {
			return;
		}
		if (r.state == RESUMED) {
			r.controller.pause();
			r.state = STARTED;
		}
		if (r.state == STARTED) {
			r.controller.stop();
		}
		if (finish) {
			ReflectionHelpers.setField(Activity.class, r.activity, "mFinished", true);
		}
		r.controller.destroy();
		r.state = DESTROYED;
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		// The entry is removed first. The window is returned so the group can drop its view; the
		// result is null for an unknown id or a child that was never created.
		Child r = children.remove(id);
		if (r == null) {
			return null;
		}
		Window win = r.activity == null ? null : r.activity.getWindow();
		performDestroy(r, finish);
		// Clearing the current child keeps getCurrentActivity from returning a destroyed activity.
		if (resumed == r) {
			setCurrent(null);
		}
		return win;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return resumed == null ? null : resumed.activity;
	}

	@Implementation
	protected String getCurrentId() {
		return resumed == null ? null : resumed.id;
	}

	@Implementation
	protected Activity getActivity(String id) {
		Child r = children.get(id);
		return r == null ? null : r.activity;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		// Only records the state; children are created later by startActivity.
		savedStates = state;
		curState = CREATED;
	}

	@Implementation
	protected Bundle saveInstanceState() {
		// Returns null when no child has an activity, and create() then restores nothing.
		Bundle state = null;
		for (Child r : children.values()) {
			if (r.activity == null) {
				continue;
			}
			Bundle childState = new Bundle();
			r.controller.saveInstanceState(childState);
			if (state == null) {
				state = new Bundle();
			}
			state.putBundle(r.id, childState);
		}
		return state;
	}

	@Implementation
	protected void dispatchResume() {
		curState = RESUMED;
		// Single mode resumes only the current child. Otherwise every child is resumed, and any
		// child still INITIALIZING is created first.
		if (singleMode()) {
			if (resumed != null) {
				moveToState(resumed, RESUMED);
			}
		} else {
			for (Child r : getChildren()) {
				moveToState(r, RESUMED);
			}
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// Children are marked finishing before they are paused, so isFinishing() is already true
		// in their onPause.
		if (finishing) {
			for (Child r : children.values()) {
				if (r.activity != null) {
					ReflectionHelpers.setField(Activity.class, r.activity, "mFinished", true);
				}
			}
		}
		curState = STARTED;
		if (singleMode()) {
			if (resumed != null) {
				moveToState(resumed, STARTED);
			}
		} else {
			for (Child r : getChildren()) {
				moveToState(r, STARTED);
			}
		}
	}

	@Implementation
	protected void dispatchStop() {
		curState = CREATED;
		// Every child is stopped, in single mode too.
		for (Child r : getChildren()) {
			moveToState(r, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// After this, curState is DESTROYED, the map is empty and no child is current.
		for (Child r : getChildren()) {
			performDestroy(r, finishing);
		}
		children.clear();
		setCurrent(null);
		curState = DESTROYED;
	}

	@Implementation
	protected void removeAllActivities() {
		// Handled as a full destroy with finishing set.
		dispatchDestroy(true);
	}
}
