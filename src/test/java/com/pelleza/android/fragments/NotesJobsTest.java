/*
 * Robolectric tests of writing notes on a menu item, where the test plays the host's part for
 * activities started for a result. startRequested() builds the requested activity from the intent
 * the caller sent. returnResult() later feeds that activity's result back to the caller, so the
 * two are used in that order. The started field keeps the most recent controller so a test can
 * pause and resume that activity. cheesePizza() reads the item back from the server to check what
 * was saved.
 */
package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.commonsware.cwac.cam2.CameraActivity;
import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.CommentsActivity;
import com.pelleza.android.R;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.MenuAction;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class NotesJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = AppDriver.start();
        app.logIn("ann@acme.example", "secret1");
        app.tab(R.id.tab_home);
        // Declares the camera feature on the shadow package manager before any test reaches the
        // photo step.
        Shadows.shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Overwritten by every startRequested() call. After the second CommentsActivity starts it
     * holds that activity's controller, which the test pauses and resumes.
     */
    private ActivityController<?> started;

    /** Does the host's part: starts the activity that the caller asked for, and hands its result back. */
    private <A extends Activity> A startRequested(Activity caller, Class<A> type) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        // The assertion fails if the caller launched any other class. setup() then drives the new
        // activity through create, start and resume.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(type, request.intent).setup();
        started = controller;
        app.idle();
        return controller.get();
    }

    private void returnResult(Activity caller, Activity finished) {
        // A result is handed back only when the finished activity is finishing. Its original
        // intent, result code and result intent go to the caller together.
        assertTrue(finished.isFinishing());
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        app.idle();
    }

    private MenuItem cheesePizza() throws Exception {
        return new MenuAction(app.activity, "2", ApiParam.makeParam("oauth_token", app.token()))
                .execute(app.activity).getSections().get(0).getItems().get(0);
    }

    @Test
    public void aNoteWithARatingAndACroppedPhotoIsPostedAndDeleted() throws Exception {
        app.openMenuItem("Cheese Pizza");
        app.click(0, R.id.thumbsUp_btn);
        CommentsActivity comments = startRequested(app.activity, CommentsActivity.class);
        AddNoteFragment note = (AddNoteFragment) comments.getSupportFragmentManager().findFragmentById(R.id.container);
        ((android.widget.EditText) note.getView().findViewById(R.id.write_comment_editText)).setText("Crispy");

        note.getView().findViewById(R.id.add_photo_img).performClick();
        app.idle();
        // Item 0 of the photo dialog launches CameraActivity for a result. It is built and its
        // result returned at once, so it must already be finishing after setup.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        app.idle();
        returnResult(comments, startRequested(comments, CameraActivity.class));
        // Advances the main looper's clock by one second so delayed work queued after the camera
        // result runs before the editor is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PhotoEditionFragment editor = (PhotoEditionFragment) comments.getSupportFragmentManager().findFragmentById(R.id.container);
        editor.getView().findViewById(R.id.retake_btn).performClick();
        app.idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The retake is answered with RESULT_CANCELED, and the editor must still hold the first
        // image.
        Shadows.shadowOf(comments).receiveResult(Shadows.shadowOf(comments).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        app.idle();
        assertTrue(editor.getImage() != null);
        editor.getView().findViewById(R.id.use_btn).performClick();
        app.idle();
        note = (AddNoteFragment) comments.getSupportFragmentManager().findFragmentById(R.id.container);
        note.getView().findViewById(R.id.save_btn).performClick();
        app.waitUntil(comments::isFinishing);
        returnResult(app.activity, comments);

        MenuItem pizza = cheesePizza();
        assertEquals("Crispy", pizza.getNotes().get(0).getComments());
        // The rating of 1 matches opening the note through the thumbs-up button.
        assertEquals(1, pizza.getNotes().get(0).getRating());
        assertEquals(1, pizza.getPhotos().size());

        app.click(0, R.id.thumbsUp_btn);
        comments = startRequested(app.activity, CommentsActivity.class);
        note = (AddNoteFragment) comments.getSupportFragmentManager().findFragmentById(R.id.container);
        android.widget.EditText comment = note.getView().findViewById(R.id.write_comment_editText);
        comment.setText("Soggy");
        note.getView().findViewById(R.id.add_photo_img).performClick();
        app.idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The comments activity is paused while the cancelled photo result arrives and resumed
        // afterwards. The typed "Soggy" must survive that cycle.
        started.pause();
        Shadows.shadowOf(comments).receiveResult(Shadows.shadowOf(comments).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        started.resume();
        app.idle();
        assertEquals("Soggy", comment.getText().toString());
        note.getView().findViewById(R.id.cancel_btn).performClick();
        app.idle();
        // Cancel asks for confirmation. After the positive button and the returned result, the
        // item must have no notes, so the note posted earlier is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitUntil(comments::isFinishing);
        returnResult(app.activity, comments);
        assertTrue(cheesePizza().getNotes().isEmpty());
    }

    @Test
    public void aRecreatedNoteScreenShowsOneNote() {
        app.openMenuItem("Cheese Pizza");
        app.click(0, R.id.thumbsUp_btn);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(app.activity).getNextStartedActivityForResult();
        // recreate() right after setup rebuilds the activity from saved state. Exactly one
        // AddNoteFragment must remain, so recreation must not stack a second one.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, request.intent).setup().recreate().get();
        app.idle();
        assertEquals(1, comments.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AddNoteFragment).count());
    }
}
