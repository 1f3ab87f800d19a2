/*
 * Exercises DalvefenSpeechClient against a content provider registered under its AUTHORITY.
 * connect must run before any call that needs the service: it registers the provider and then
 * builds the client from the test activity. Clients made later from other contexts reach the same
 * phrase store, as the first test shows. The tests cover phrases and substitutions, keycode and
 * intent phrases, the special phrase kinds, vocabularies, control commands, recognizer broadcasts,
 * settings, and static helpers that need no connection.
 */
package com.dalvefen.sdk.speechrecognitionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.dalvefen.stubs.SpeechRecognitionServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DalvefenSpeechClientTest {
    private Activity activity;
    private DalvefenSpeechClient client;

    /**
     * A concrete AccessibilityService for buildService, which cannot instantiate the abstract
     * base.
     */
    public static class Accessibility extends AccessibilityService {
        @Override
        public void onAccessibilityEvent(AccessibilityEvent event) {
        }

        @Override
        public void onInterrupt() {
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DalvefenSpeechClient connect() throws RemoteException {
        // The provider must be registered before the client is built; without it the constructor
        // throws RemoteException, as refusesAMissingServiceAndDisallowedPhrases checks.
        Robolectric.setupContentProvider(SpeechRecognitionServiceStandIn.class, DalvefenSpeechClient.AUTHORITY);
        client = new DalvefenSpeechClient(activity);
        return client;
    }

    @Test
    public void connectsFromAnActivityAFragmentAnInputMethodAndAnAccessibilityService() throws Exception {
        connect().insertPhrase("from activity");
        Fragment fragment = new Fragment();
        // The fragment is attached first; a client built from a detached fragment throws
        // IllegalArgumentException.
        activity.getFragmentManager().beginTransaction().add(fragment, "speech").commitNow();
        new DalvefenSpeechClient(fragment).insertPhrase("from fragment");
        new DalvefenSpeechClient(Robolectric.buildService(InputMethodService.class).get()).insertPhrase("from keyboard");
        new DalvefenSpeechClient(Robolectric.buildService(Accessibility.class).get()).insertPhrase("from accessibility");

        // Insertion order is kept, and all four contexts add to one list.
        assertEquals(List.of("from activity", "from fragment", "from keyboard", "from accessibility"),
                client.getPhrases());
        assertThrows(IllegalArgumentException.class, () -> new DalvefenSpeechClient(new Fragment()));
    }

    @Test
    public void refusesAMissingServiceAndDisallowedPhrases() throws Exception {
        assertThrows(RemoteException.class, () -> new DalvefenSpeechClient(activity));
        connect();
        // The test expects both phrases to be refused.
        assertThrows(IllegalArgumentException.class, () -> client.insertPhrase("café au lait"));
        assertThrows(IllegalArgumentException.class, () -> client.insertKeycodePhrase("?!", KeyEvent.KEYCODE_A));
        // Refused phrases leave nothing stored.
        assertTrue(client.getPhrases().isEmpty());
    }

    @Test
    public void keepsPhrasesWithSubstitutions() throws Exception {
        connect();
        // Stored in reply format: "Hello, There!" becomes "hello there".
        assertTrue(client.insertPhrase("Hello, There!"));
        // Two phrases share the substitution "open", and getPhrases("open") lists exactly those.
        client.insertPhrase("open file", "open");
        client.insertPhrase("open folder", "open");

        assertEquals(List.of("hello there", "open file", "open folder"), client.getPhrases());
        assertEquals(List.of("open file", "open folder"), client.getPhrases("open"));
        // The lookup normalizes its argument the same way, and a phrase with no substitution
        // returns itself.
        assertEquals("open", client.getSubstitution("Open File"));
        assertEquals("hello there", client.getSubstitution("hello there"));
        assertTrue(client.deletePhrase("open file"));
        // A second delete of the same phrase returns false.
        assertFalse(client.deletePhrase("open file"));
        // The kept list is normalized too, so "Hello there" keeps "hello there".
        assertTrue(client.deleteAllPhrasesExcept(List.of("Hello there")));
        assertEquals(List.of("hello there"), client.getPhrases());
        assertTrue(client.deleteAllPhrases());
        assertTrue(client.getPhrases().isEmpty());
    }

    @Test
    public void mapsKeycodePhrasesByPhraseType() throws Exception {
        connect();
        // The overloads take a repeat value, a substitution, both or neither. With 200 the phrase
        // counts as repeating; with 0 or no value it counts as a single press.
        client.insertKeycodePhrase("scroll down", KeyEvent.KEYCODE_DPAD_DOWN, 200, "");
        client.insertKeycodePhrase("next", KeyEvent.KEYCODE_TAB, "tab");
        client.insertKeycodePhrase("page down", KeyEvent.KEYCODE_PAGE_DOWN, 0);
        client.insertKeycodePhrase("go back", KeyEvent.KEYCODE_BACK);
        client.insertPhrase("no keycode");

        assertEquals(List.of("scroll down"),
                client.getKeycodePhrases(KeyEvent.KEYCODE_DPAD_DOWN, DalvefenSpeechClient.KEY_FREQ_REPEATING));
        assertTrue(client.getKeycodePhrases(KeyEvent.KEYCODE_DPAD_DOWN, DalvefenSpeechClient.KEY_FREQ_SINGLE_PRESS).isEmpty());
        assertEquals(List.of(KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_BACK),
                client.getMappedKeycodes(DalvefenSpeechClient.KEY_FREQ_SINGLE_PRESS));
        // The combined frequency returns all four mapped keycodes.
        assertEquals(4, client.getMappedKeycodes(DalvefenSpeechClient.KEY_FREQ_SINGLE_OR_REPEAT).size());
        // An empty substitution falls back to the phrase itself.
        assertEquals("scroll down", client.getSubstitution("scroll down"));
        assertEquals("tab", client.getSubstitution("next"));
        assertTrue(client.CancelRepeatingCharacters());
    }

    @Test
    public void definesIntentsAndTheirPhrases() throws Exception {
        connect();
        // A label must be defined before phrases can point to it; the third argument is a
        // substitution.
        assertTrue(client.defineIntent("call", new Intent(Intent.ACTION_DIAL)));
        client.defineIntent("mail", new Intent(Intent.ACTION_SEND));
        assertTrue(client.insertIntentPhrase("call home", "call"));
        client.insertIntentPhrase("call work", "call", "work");
        client.insertIntentPhrase("write mail", "mail");

        assertEquals(List.of("call", "mail"), client.getIntentLabels());
        assertEquals(List.of("call home", "call work"), client.getIntentPhrases("call"));
        assertEquals("work", client.getSubstitution("call work"));
        assertTrue(client.deleteIntent("mail"));
        assertEquals(List.of("call"), client.getIntentLabels());
        // Once its label is deleted, a phrase can no longer be linked to it.
        assertFalse(client.insertIntentPhrase("call nobody", "mail"));
    }

    @Test
    public void keepsWakeWordStopAndVoiceOffPhrases() throws Exception {
        connect();
        // Wake word phrases are lowercased like ordinary ones.
        assertTrue(client.insertWakeWordPhrase("Hey Device"));
        client.insertWakeWordPhrase("wake up");
        client.insertStopPhrase("stop listening");
        client.insertVoiceOffPhrase("voice off");

        assertEquals(List.of("hey device", "wake up"), client.getWakeWordPhrases());
        assertEquals(List.of("stop listening"), client.getStopPhrases());
        assertEquals(List.of("voice off"), client.getVoiceOffPhrases());
    }

    @Test
    public void addsBuiltInActionPhrases() throws Exception {
        connect();
        // Each call adds the action's phrases to the vocabulary and returns them in a mutable
        // list.
        List<String> added = client.getBuiltInActionPhrases(DalvefenSpeechClient.BUILT_IN_ACTION_TAKE_PHOTO);
        added.addAll(client.getBuiltInActionPhrases(DalvefenSpeechClient.BUILT_IN_ACTION_SLEEP));

        assertTrue(added.size() >= 2);
        assertEquals(added, client.getPhrases());
        // Ids 0 and 13 yield empty lists.
        assertTrue(client.getBuiltInActionPhrases(0).isEmpty());
        assertTrue(client.getBuiltInActionPhrases(13).isEmpty());
    }

    @Test
    public void storesAndRetrievesVocabularies() throws Exception {
        connect();
        client.insertPhrase("first one");
        client.insertPhrase("first two");
        // Stores the current phrases under the name; deleteAllPhrases leaves stored vocabularies
        // untouched.
        assertTrue(client.storeVocabulary("first"));
        client.deleteAllPhrases();
        client.insertPhrase("second one");
        client.storeVocabulary("second");

        assertEquals(List.of("first", "second"), client.getStoredVocabularyNames());
        // Retrieving replaces the current phrases, so "second one" is gone afterwards.
        assertTrue(client.retrieveVocabulary("first"));
        assertEquals(List.of("first one", "first two"), client.getPhrases());
        assertTrue(client.removeVocabulary("second"));
        assertEquals(List.of("first"), client.getStoredVocabularyNames());
        // A removed vocabulary can no longer be retrieved.
        assertFalse(client.retrieveVocabulary("second"));
    }

    @Test
    public void sendsControlCommands() throws Exception {
        connect();
        assertTrue(client.control("open", "settings"));
        assertTrue(client.control("close"));
        // An empty command is refused.
        assertFalse(client.control(""));
    }

    @Test
    public void triggersAndEnablesTheRecognizer() throws Exception {
        connect();
        List<Boolean> heard = new ArrayList<>();
        // Collects the RECOGNIZER_ACTIVE extra of each ACTION_VOICE_COMMAND broadcast.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getBooleanExtra(DalvefenSpeechClient.RECOGNIZER_ACTIVE_BOOL_EXTRA, false));
            }
        }, new IntentFilter(DalvefenSpeechClient.ACTION_VOICE_COMMAND), Context.RECEIVER_EXPORTED);

        // The one-argument trigger marks the recognizer triggered and broadcasts true; passing
        // true clears it and broadcasts false; the static call with no context broadcasts true
        // again.
        DalvefenSpeechClient.TriggerVoiceAudio(activity);
        assertTrue(DalvefenSpeechClient.isRecognizerTriggered(activity));
        DalvefenSpeechClient.TriggerVoiceAudio(activity, true);
        assertFalse(DalvefenSpeechClient.isRecognizerTriggered(activity));
        DalvefenSpeechClient.TriggerVoiceAudio();
        // Robolectric queues the broadcasts on the main looper, so the list is read only after
        // idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false, true), heard);

        assertTrue(DalvefenSpeechClient.isRecognizerEnabled(activity));
        DalvefenSpeechClient.EnableRecognizer(activity, false);
        assertFalse(DalvefenSpeechClient.isRecognizerEnabled(activity));
        DalvefenSpeechClient.EnableRecognizer(true);
        assertTrue(DalvefenSpeechClient.isRecognizerEnabled(activity));
        // A null context yields false rather than an exception.
        assertFalse(DalvefenSpeechClient.isRecognizerEnabled(null));
        assertTrue(DalvefenSpeechClient.isRecognizerInitialized(activity));

        // Starts the system voice input settings screen.
        DalvefenSpeechClient.startGlobalSpeechSettingsActivity(activity);
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS,
                shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void keepsTheServiceSettings() throws Exception {
        connect();
        // The maximum is accepted, and one above it is refused and leaves the setting unchanged.
        int max = client.getRecognizerTimeoutMax();
        assertTrue(client.setRecognizerTimeoutConfig(max));
        assertFalse(client.setRecognizerTimeoutConfig(max + 1));
        assertEquals(max, client.getRecognizerTimeoutConfig());
        client.setSpeechTolerance(DalvefenSpeechClient.SpeechTolerance.ToleranceForgiving);
        assertEquals(DalvefenSpeechClient.SpeechTolerance.ToleranceForgiving, client.getSpeechTolerance());
        // Bluetooth starts enabled.
        assertTrue(client.getBluetoothSetting());
        client.setBluetoothSetting(false);
        assertFalse(client.getBluetoothSetting());
        client.setSleepEnableSetting(false);
        assertFalse(client.getSleepEnableSetting());
    }

    @Test
    public void convertsPhrasesToReplyFormat() {
        // Capitals are lowered, the period and question mark dropped and the double space
        // collapsed.
        assertEquals("hello there john how are you",
                DalvefenSpeechClient.convertPhraseToReplyFormat("Hello There John.  How are you?"));
        // When nothing remains, the result is null.
        assertNull(DalvefenSpeechClient.convertPhraseToReplyFormat(" ?! "));
    }

    @Test
    public void dumpsTheConnectionAndTheEngineVersion() throws Exception {
        connect();
        String packageName = activity.getPackageName();
        // The vocabulary counts as loaded only once a phrase is stored.
        assertEquals("application: " + packageName + ", connected: true, vocabulary loaded: false", client.dump());
        client.insertPhrase("hello");
        assertTrue(client.dump().endsWith("vocabulary loaded: true"));
        assertTrue(DalvefenSpeechClient.getEngineVersion() > 0);
    }
}
