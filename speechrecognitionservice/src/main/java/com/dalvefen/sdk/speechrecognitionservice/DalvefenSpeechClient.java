package com.dalvefen.sdk.speechrecognitionservice;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Every constructor declares the checked RemoteException, so building a client must sit in a try
 * block or in a method that rethrows it. The tolerance, Bluetooth and sleep accessors further down
 * declare plain Exception, which forces callers to catch that broad type.
 */
public class DalvefenSpeechClient {
    /**
     * These keys and the action string are compile-time constants, so javac copies their values
     * into calling code. Editing one here does not reach callers until they are recompiled.
     */
    public static final String RECOGNIZER_ACTIVE_BOOL_EXTRA = "active";
    public static final String EXTRA_VOCAB_RELOAD_REQUIRED = "vocab_reload_required";

    public static final String ACTION_VOICE_COMMAND = "com.dalvefen.action.VOICE_COMMAND";

    public static final String EXTRA_PAUSE_ACCESSIBILITY = "pause_accessibility";
    public static final String EXTRA_VOCAB_KB_PHRASES = "kb_phrases";
    public static final String EXTRA_VOCAB_KB_SUBSTITUTION = "kb_subst";

    /** The authority under which the device's speech recognition service answers. */
    public static final String AUTHORITY = "com.dalvefen.speechrecognitionservice";

    /**
     * Keys of the requests to the service and of its answers. A vocabulary entry holds its phrase
     * under PHRASE_STRING_EXTRA and may hold a substitution, a keycode, a repeat time, an intent.
     */
    private static final String PACKAGE = "package";
    private static final String OK = "ok";
    private static final String LIST = "list";
    private static final String ENTRIES = "entries";
    private static final String EXCEPT = "except";
    private static final String SUBSTITUTION = "substitution";
    private static final String KEYCODE = "keycode";
    private static final String REPEAT = "repeat";
    private static final String INTENT = "intent";
    private static final String WAKE_WORD = "wakeWord";
    private static final String STOP = "stop";
    private static final String VOICE_OFF = "voiceOff";
    private static final String PARAMS = "params";
    private static final String ENABLED = "enabled";
    private static final String TRIGGERED = "triggered";
    private static final String INITIALIZED = "initialized";
    private static final String VERSION = "version";
    private static final String TIMEOUT = "timeout";
    private static final String TIMEOUT_MAX = "timeoutMax";
    private static final String TOLERANCE = "tolerance";
    private static final String BLUETOOTH = "bluetooth";
    private static final String SLEEP = "sleep";
    private static final String TAG = "DalvefenSpeechClient";

    /** The context of the latest client, for the deprecated forms that take none. */
    private static Context latestContext;

    private final Context context;
    private final ContentProviderClient service;

    /**
     * Provides access to the Dalvefen wearable speech recognition service.
     */
    public DalvefenSpeechClient(Activity activity) throws RemoteException {
        this((Context) activity);
    }

    /**
     * This has been deprecated, but is still here for backward compatibility.
     * @see DalvefenSpeechClient#DalvefenSpeechClient(Activity)
     * @param fragment just pass "this".
     * @throws IllegalArgumentException if cast of fragment.getActivity() to Activity fails.
     * @throws RemoteException  if the binder link to speech recognition service fails.
     * @deprecated
     */
    @Deprecated
    public DalvefenSpeechClient(Fragment fragment) throws IllegalArgumentException, RemoteException {
        // Fragment here is the platform android.app.Fragment. A support-library or AndroidX
        // fragment is a different type and does not select this overload.
        this(activityOf(fragment));
    }

    /**
     * This may be deprecated in the future, in favor of using AccesibilityService.
     *
     * @param inputMethodService the InputMethodService to bind to.  Typically, you will pass "this".
     * @see DalvefenSpeechClient#DalvefenSpeechClient(AccessibilityService)
     * @throws RemoteException  if the binder link to speech recognition service fails.
     */
    public DalvefenSpeechClient(InputMethodService inputMethodService) throws RemoteException {
        this((Context) inputMethodService);
    }

    /**
     * @param accessibilityService the AccessibilityService to bind to.  Typically you will pass "this".
     * @throws RemoteException
     */
    public DalvefenSpeechClient(AccessibilityService accessibilityService) throws RemoteException {
        this((Context) accessibilityService);
    }

    /**
     * This function provides dumps information to Android logcat.  It is useful for debugging,
     * particularly during development.
     *
     * When debugging this operation, it can be challenging to determine the apk ID for your app
     * (unless you are writing your own App Selection Picker).  Thus, speaking "about" will produce
     * the information about Open Ear Studio and your app's vocabulary.  This is available in any
     * wearable that has the full productivity suite installed.
     *
     * Note:  Speaking "show diagnostics" will produce a text-based status display that shows the
     * current connection status, the name of the recognizer spoken target app it is working with,
     * the names of active vocabularies/actions, and their name characteristics. If your application
     * needs to show spoken phrases (eg. to aid users discovering phrases/commands), please use
     * {@link #getPhrases()} or {@link #getKeycodePhrases(int, int)}.
     *
     * @return contains only: your application name, connection status, true/false if vocab loaded.
     */
    public String dump() {
        boolean connected = true;
        boolean loaded = false;
        try {
            loaded = !entries().isEmpty();
        } catch (RemoteException e) {
            connected = false;
        }
        String dump = "application: " + context.getPackageName() + ", connected: " + connected
                + ", vocabulary loaded: " + loaded;
        Log.i(TAG, dump);
        return dump;
    }

    /**
     * Returns a list of phrases that your application has registered with the speech recognition
     * service.
     * @return A List of Strings with all currently defined phrases.
     * @see DalvefenSpeechClient#insertPhrase(String)
     */
    public List<String> getPhrases() {
        return phrasesWhere(entry -> true);
    }

    /**
     * This method provides a powerful and convenient way to add a set of pre-defined phrases
     * to your application vocabulary.
     * @param builtInAction any of a set of defined actions.
     * @see #getPhrases()
     * @see #deletePhrase(String)
     * @return An List of Strings that hold phrases that this method added.  Empty list means error.
     * Other possible reasons for a failure includes running on unsupported Dalvefen wearable model.
     */
    public List<String> getBuiltInActionPhrases(int builtInAction) {
        return listed("builtIn", String.valueOf(builtInAction));
    }

    /**
     * Returns a list of phrases that your application has registered with the speech recognition
     * service and have a specific substitution.  This may be useful for your application to retrieve
     * sets of phrases that it has registered based on groups.
     * @param substitution the substitution string to match.
     * @return A List of Strings that hold all currently defined phrases that match.
     * @see DalvefenSpeechClient#insertPhrase(String)
     */
    public List<String> getPhrases(String substitution) {
        return phrasesWhere(entry -> Objects.equals(substitution, entry.getString(SUBSTITUTION)));
    }

    /**
     * Insert a phrase into the speech recognition service.  Because the SpeechRecognitionService in
     * the Dalvefen wearable allows the same phrase to invoke different commands, each phrase may have
     * a substitution string.
     * @param phrase The text that you are registering with the speech recognition service so it can
     *               be recognized.  If need be, it will be converted to lowercase.  No leading
     *               or trailing spaces should be present.
     * @return Indicates if phrase was successfully sent to SpeechRecognitionService.  This does not
     *         guarantee SpeechRecognitionService decided to accept or reject phrase.  This value
     *         should be true.  (Normally returns false if phrase contains disallowed characters.)
     * @throws IllegalArgumentException If Phrase contains disallowed characters (typically, anything
     * that isn't a letter in the range a-z, numbers in range [0,9].
     * @see #insertPhrase(String, String)
     * @see #getPhrases()
     * @see #deletePhrase(String)
     */
    public boolean insertPhrase(String phrase)
            throws IllegalArgumentException {
        return insertPhrase(phrase, null);
    }

    /**
     * Insert a phrase into the speech recognition service.  Because the SpeechRecognitionService in
     * the Dalvefen wearable allows the same phrase to invoke different commands, each phrase may have
     * a substitution string.
     * @param phrase The text that you are registering with the speech recognition service so it can
     *               be recognized.  If need be, it will be converted to lowercase.  No leading
     *               or trailing spaces should be present.
     * @param substitution A string that your application can easily recognize it.  It should only
     *                     have the alphanumeric characters that phrase has.  This can be useful
     *                     to group phrases together.
     * @return Indicates if phrase was successfully sent to SpeechRecognitionService.  This does not
     *         guarantee SpeechRecognitionService decided to accept or reject phrase.  This value
     *         should be true.  (Normally returns false if phrase contains disallowed characters.)
     * @throws IllegalArgumentException If Phrase contains disallowed characters (typically, anything
     * that isn't a letter in the range a-z, numbers in range [0,9].
     * @see DalvefenSpeechClient#insertPhrase(String)
     * @see DalvefenSpeechClient#getPhrases()
     * @see DalvefenSpeechClient#deletePhrase(String)
     */
    public boolean insertPhrase(String phrase, String substitution)
            throws IllegalArgumentException {
        return sent("insert", null, entry(phrase, substitution));
    }

    /**
     * If you registered a phrase and wish to check it's substitution...
     */
    public String getSubstitution(String phrase) {
        String converted = convertPhraseToReplyFormat(phrase);
        for (Bundle entry : vocabulary()) {
            if (entry.getString(PHRASE_STRING_EXTRA).equals(converted)) {
                return entry.getString(SUBSTITUTION);
            }
        }
        return null;
    }

    /**
     * This method allows your application to register a phrase that can be recognized and generate
     * key-down event (and possibly repeating key-down events, useful for I/D/P/Z tuning).
     * @param phrase The text that you are registering with the speech recognition service so it can
     *               be recognized.  If need be, it will be converted to lowercase.  Leading/trailing
     *               spaces not allowed.
     * @param keyCode Must be a valid Keyevent (eg. KEYCODE_1) or any value your program is expecting.
     * @param repeatTimeMs Once the phrase is recognized and remains "repeating", your app will receive
     *                     repeating events with keycode.  This sets the time in milliseconds to
     *                     wait between repeating events.  If less than 1, this will set your phrase
     *                     to NOT be repeating.
     * @param substitution A string that your application can easily recognize it.  It should only
     *                     have the alphanumeric characters that phrase has.  This can be useful
     *                     to group phrases together.  If null or "" specified, this will convert
     *                     phrase to string and use as substitution.
     * @return Indicates if phrase was successfully sent to SpeechRecognitionService.  This does not
     *         guarantee SpeechRecognitionService decided to accept or reject phrase.  This value
     *         should be true.  (Normally returns false if phrase contains disallowed characters.)
     * @throws IllegalArgumentException If Phrase contains illegal characters (anything that isn't
     * a letter in the range a-z, numbers in range [0,9].
     * @see DalvefenSpeechClient#insertPhrase(String)
     */
    public boolean insertKeycodePhrase(String phrase, int keyCode, int repeatTimeMs, String substitution)
            throws IllegalArgumentException {
        Bundle entry = entry(phrase, substitution);
        entry.putInt(KEYCODE, keyCode);
        entry.putInt(REPEAT, Math.max(repeatTimeMs, 0));
        return sent("insert", null, entry);
    }

    /**
     * Calls {@link #insertKeycodePhrase(String, int, int, String)} while populating default values of 0 and phrase.
     * @see #insertKeycodePhrase(String, int, int, String)
     */
    public boolean insertKeycodePhrase(String phrase, int keyCode, String substitution) {
        // Passing null as the third argument resolves to this overload, since null cannot convert
        // to the int of the repeatTimeMs overload.
        return insertKeycodePhrase(phrase, keyCode, 0, substitution);
    }

    /**
     * Calls {@link #insertKeycodePhrase(String, int, int, String)} while populating default values of phrase, 0, and phrase.
     * @see #insertKeycodePhrase(String, int, int, String)
     */
    public boolean insertKeycodePhrase(String phrase, int keyCode, int repeatTimeMs) {
        return insertKeycodePhrase(phrase, keyCode, repeatTimeMs, null);
    }

    /**
     * Calls {@link #insertKeycodePhrase(String, int, int, String)} while populating default values of phrase, 0, and phrase.
     * @see #insertKeycodePhrase(String, int, int, String)
     */
    public boolean insertKeycodePhrase(String phrase, int keyCode) {
        return insertKeycodePhrase(phrase, keyCode, 0, null);
    }

    /**
     * Returns a list of phrases your application previously mapped to keycodes via Insert Keycode methods.
     * @param phraseType One of the integer values defined for phrase types (KEY_FREQ_SINGLE_PRESS, KEY_FREQ_REPEATING, KEY_FREQ_SINGLE_OR_REPEAT)
     * @param keycode The keycode value to search for.
     * @return List of phrases previously mapped, can be empty.
     */
    public List<String> getKeycodePhrases(int keycode, int phraseType) {
        // The keycode comes first and the phrase type second, which is the reverse of the order
        // the javadoc lists them in. Both are int, so swapped arguments still compile.
        return phrasesWhere(entry -> mapped(entry, phraseType) && entry.getInt(KEYCODE) == keycode);
    }

    /**
     * Returns a list of Integer values that your application mapped to Android keycodes.
     * @param phraseType One of the integer values defined for phrase types (KEY_FREQ_SINGLE_PRESS, KEY_FREQ_REPEATING, KEY_FREQ_SINGLE_OR_REPEAT)
     * @return List of Integer keycode values.  Can be empty, if there are no maps.
     */
    public List<Integer> getMappedKeycodes(int phraseType) {
        Set<Integer> keycodes = new LinkedHashSet<>();
        for (Bundle entry : vocabulary()) {
            if (mapped(entry, phraseType)) {
                keycodes.add(entry.getInt(KEYCODE));
            }
        }
        return new ArrayList<>(keycodes);
    }

    /**
     * This can be confusing to new developers, so it is useful to know that Open Ear Studio converts
     * all results to lowercase and removes punctuation for you.  Nonetheless, if your application
     * wants to mimic this behavior, it should call this method to prepare phrases before sending
     * to the speech recognition service.  In fact, these methods perform this operation internally:
     * insertPhrase(String), deletePhrase(String), insertKeycodePhrase(String, int, int)
     * <P>Example string: "Hello There John.  How are you?"  returns "hello there john how are you"
     * @param inputPhrase string to convert
     * @return Null if input was associated with Dalvefen reserved keycode or the result phrase can't
     * be interpreted by Open Ear Studio.  Otherwise, Open Ear Studio formatted phrase.
     */
    public static String convertPhraseToReplyFormat(String inputPhrase) {
        // Static, so phrases can be normalized before any client is constructed.
        if (inputPhrase == null) {
            return null;
        }
        String phrase = inputPhrase.toLowerCase(Locale.US).replaceAll("\\p{Punct}", "").replaceAll("\\s+", " ").trim();
        return phrase.isEmpty() ? null : phrase;
    }

    /**
     * Unlike insertPhrase, both insertIntentPhrase overloads declare the checked RemoteException.
     * IllegalArgumentException is unchecked, so the two-argument form may throw it even though it
     * is not declared there.
     */
    public boolean insertIntentPhrase(String phrase, String intentLabel, String substitution)
            throws IllegalArgumentException, RemoteException {
        Bundle entry = entry(phrase, substitution);
        entry.putString(INTENT, intentLabel);
        return send("insert", null, entry).getBoolean(OK);
    }

    public boolean insertIntentPhrase(String phrase, String intentLabel)
            throws RemoteException {
        return insertIntentPhrase(phrase, intentLabel, null);
    }

    public List<String> getIntentPhrases(String intentLabel) {
        return phrasesWhere(entry -> Objects.equals(intentLabel, entry.getString(INTENT)));
    }

    public boolean insertWakeWordPhrase(String phrase)
            throws IllegalArgumentException {
        return insertSpecial(WAKE_WORD, phrase);
    }

    public List<String> getWakeWordPhrases() {
        return listed("specials", WAKE_WORD);
    }

    public boolean insertStopPhrase(String phrase)
            throws IllegalArgumentException {
        return insertSpecial(STOP, phrase);
    }

    public List<String> getStopPhrases() {
        return listed("specials", STOP);
    }

    public boolean insertVoiceOffPhrase(String phrase)
            throws IllegalArgumentException {
        return insertSpecial(VOICE_OFF, phrase);
    }

    public List<String> getVoiceOffPhrases() {
        return listed("specials", VOICE_OFF);
    }

    public boolean deleteAllPhrasesExcept(List<String> exceptions) {
        ArrayList<String> kept = new ArrayList<>();
        for (String phrase : exceptions) {
            kept.add(convertPhraseToReplyFormat(phrase));
        }
        Bundle extras = new Bundle();
        extras.putStringArrayList(EXCEPT, kept);
        return sent("deleteAll", null, extras);
    }

    /**
     * This one call allows you to delete all previously registered vocabulary for the speech
     * recognition service.  It can be called several times safely (unless the vocabulary changes
     * in between calls).
     *
     * @see DalvefenSpeechClient#deleteAllPhrasesExcept(List)
     */
    public boolean deleteAllPhrases() {
        return deleteAllPhrasesExcept(new ArrayList<>());
    }

    /**
     * This method allows your program to remove an item from the speech recognizer's vocabulary.
     * @param phrase Text to remove, must match what was previously sent.
     * @return wasSent Indicates if phrase was successfully sent to SpeechRecognitionService.  This
     *         does not guarantee SpeechRecognitionService decided to accept or reject. This value
     *         should be true.  Returns false if phrase contains illegal characters, or if this
     *         wearable doesn't allow changing vocabulary.
     * @throws IllegalArgumentException If Phrase contains illegal characters (anything that isn't
     * a letter in the range a-z, numbers in range [0,9].
     */
    public boolean deletePhrase(String phrase)
            throws IllegalArgumentException {
        return sent("delete", checked(phrase), new Bundle());
    }

    /**
     * defineIntent, deleteIntent, getIntentLabels and getStoredVocabularyNames declare
     * RemoteException. storeVocabulary, removeVocabulary and retrieveVocabulary declare no checked
     * exception and report only through their boolean result.
     */
    public boolean defineIntent(String intentLabel, Intent commandIntent)
            throws RemoteException {
        Bundle extras = new Bundle();
        extras.putParcelable(INTENT, commandIntent);
        return send("defineIntent", intentLabel, extras).getBoolean(OK);
    }

    public boolean deleteIntent(String intentLabel)
            throws RemoteException {
        return send("deleteIntent", intentLabel, new Bundle()).getBoolean(OK);
    }

    public List<String> getIntentLabels()
            throws RemoteException {
        return list("intentLabels", null);
    }

    /**
     * @param vocabName Text to associate with vocabulary you are saving.
     */
    public boolean storeVocabulary(String vocabName) {
        return sent("storeVocabulary", vocabName, new Bundle());
    }

    /**
     * @param vocabName Text to associate with vocabulary you are removing.
     */
    public boolean removeVocabulary(String vocabName) {
        return sent("removeVocabulary", vocabName, new Bundle());
    }

    /**
     * @param vocabName Name of vocabulary you are loading.
     */
    public boolean retrieveVocabulary(String vocabName) {
        return sent("retrieveVocabulary", vocabName, new Bundle());
    }

    public List<String> getStoredVocabularyNames()
            throws RemoteException {
        return list("vocabularyNames", null);
    }

    /**
     * Each application can send commands to Open Ear Studio.
     *
     * @param command The command type.
     * @param params Information to be paired with command.
     * @return Indicates if message was actually sent to SpeechRecognitionService.  This does not
     *         guarantee Open Ear Studio decided to take/reject phrase.  This value should be true,
     *         unless the SpeechRecognitionService wasn't able to handle the request.
     */
    public boolean control(String command, String params) {
        Bundle extras = new Bundle();
        extras.putString(PARAMS, params);
        return sent("control", command, extras);
    }
    /**
     * Calls control(command,"");
     * */
    public boolean control(String command) {
        return control(command, "");
    }

    public boolean CancelRepeatingCharacters() {
        return sent("cancelRepeating", null, new Bundle());
    }

    @Deprecated
    public static void TriggerVoiceAudio(boolean remove) {
        TriggerVoiceAudio(latestContext, remove);
    }

    @Deprecated
    public static void TriggerVoiceAudio() {
        TriggerVoiceAudio(latestContext, false);
    }

    /**
     * These Context-taking forms are the non-deprecated counterparts of the parameterless
     * TriggerVoiceAudio and of EnableRecognizer(boolean).
     */
    public static void TriggerVoiceAudio(Context context, boolean remove) {
        ask(context, "trigger", String.valueOf(!remove));
    }

    /**
     * @see DalvefenSpeechClient#TriggerVoiceAudio(Context, boolean)
     */
    public static void TriggerVoiceAudio(Context context) {
        TriggerVoiceAudio(context, false);
    }

    @Deprecated
    public static void EnableRecognizer(boolean enabled) {
        EnableRecognizer(latestContext, enabled);
    }

     public static void EnableRecognizer(Context context, boolean enabled) {
        ask(context, "enable", String.valueOf(enabled));
    }

    /**
     *
     * @param context
     * @return true if the speech recognizer is currently active (ie. will listen for speech).
     * false is returned, a null context parameter, an exception occurs, or if speech recognizer
     * is disabled.
     * @see DalvefenSpeechClient#isRecognizerTriggered(Context)
     */
    public static boolean isRecognizerEnabled(Context context) {
        return state(context, ENABLED);
    }

    public static boolean isRecognizerTriggered(Context context) {
        return state(context, TRIGGERED);
    }

    public int getRecognizerTimeoutConfig() {
        return setting(TIMEOUT);
    }

    public int getRecognizerTimeoutMax() {
        return setting(TIMEOUT_MAX);
    }

    public boolean setRecognizerTimeoutConfig(int timeoutSecs) {
        Bundle setting = new Bundle();
        setting.putInt(TIMEOUT, timeoutSecs);
        return sent("setSettings", null, setting);
    }

    public static boolean isRecognizerInitialized(Context context) {
        return state(context, INITIALIZED);
    }

    /**
     * instructs the speech recognition service to handle one of the global settings activities.  Warning,
     * this will cause the the rest of your application's UI to become unavailable until that view is
     * "active".  If you don't want this behavior, use {@link DalvefenSpeechClient#control(String, String)} to
     * launch the activity, instead.
     *
     * @see DalvefenSpeechClient#control(String, String)
     */
    public static void startGlobalSpeechSettingsActivity(Context context) {
        ask(context, "speechSettings", null);
    }

    public static float getEngineVersion() {
        Bundle reply = ask(latestContext, "version", null);
        return reply == null ? 0 : reply.getFloat(VERSION);
    }

    /**
     * Gets the speech tolerance setting, which controls how Open Ear Studio responds to phrases
     * that are just "close", but not exact matches, to something it expects (eg. words like "cat"
     * and "bat" are 2-letters difference
     *
     * @return SpeechTolerance setting
     * @throws Exception
     */
    public SpeechTolerance getSpeechTolerance() throws Exception {
        return SpeechTolerance.values()[settings().getInt(TOLERANCE)];
    }

    /**
     * Sets the speech tolerance for Open Ear Studio to use in evaluating speech results
     *
     * @param tolerance A SpeechTolerance setting, one of Strict, Moderate, or Forgiving
     * @throws Exception
     */
    public void setSpeechTolerance(SpeechTolerance tolerance) throws Exception {
        Bundle setting = new Bundle();
        setting.putInt(TOLERANCE, tolerance.ordinal());
        set(setting);
    }

    /**
     * Allows a developer to query whether Open Ear Studio has Bluetooth enabled.
     *
     * @return TRUE if Open Ear Studio has Bluetooth enabled, FALSE if Bluetooth is disabled
     * @throws Exception
     */
    public boolean getBluetoothSetting() throws Exception {
        return settings().getBoolean(BLUETOOTH);
    }

    /**
     * Allows a developer to set Open Ear Studio's Bluetooth enable setting
     *
     * @param toSet TRUE to enable Bluetooth (default), FALSE to disable it. Reboot required to take effect.
     * @throws Exception
     */
    public void setBluetoothSetting(boolean toSet) throws Exception {
        Bundle setting = new Bundle();
        setting.putBoolean(BLUETOOTH, toSet);
        set(setting);
    }

    /**
     * Allows a developer to query whether STT is enabled in the sleep mode (dynamic UI)
     *
     * @return TRUE if STT recognizer can be enabled at the sleep state of dynamic UI
     * @throws Exception
     */
    public boolean getSleepEnableSetting() throws Exception {
        return settings().getBoolean(SLEEP);
    }

    /**
     * Controls whether STT recognizer can be enabled at the sleep state of dynamic UI
     *
     * @param enabled TRUE to enable (default), FALSE to disable.  Reboot required to take effect.
     * @throws Exception
     */
    public void setSleepEnableSetting(boolean enabled) throws Exception {
        Bundle setting = new Bundle();
        setting.putBoolean(SLEEP, enabled);
        set(setting);
    }

    /**
     * Related to {@link DalvefenSpeechClient#getKeycodePhrases(int, int)} and {@link DalvefenSpeechClient#insertKeycodePhrase(String, int, int, String)}
     */
    public static final int KEY_FREQ_SINGLE_OR_REPEAT = 0;
    /**
     * Like KEY_FREQ_SINGLE_OR_REPEAT, these are phraseType values for getKeycodePhrases and
     * getMappedKeycodes. Because SINGLE_OR_REPEAT is 0, an int field left at its default already
     * means that value rather than "unset".
     */
    public static final int KEY_FREQ_SINGLE_PRESS = 1;
    public static final int KEY_FREQ_REPEATING = 2;

    /**
     * Action codes for getBuiltInActionPhrases run from 1 to 12 with no gaps. No action uses 0, so
     * an uninitialized int never matches one.
     */
    public static final int BUILT_IN_ACTION_SLEEP = 1;
    public static final int BUILT_IN_ACTION_COMMAND_LIST = 2;
    public static final int BUILT_IN_ACTION_SPEECH_SETTINGS = 3;
    public static final int BUILT_IN_ACTION_FLASHLIGHT_ON = 4;
    public static final int BUILT_IN_ACTION_FLASHLIGHT_OFF = 5;
    public static final int BUILT_IN_ACTION_VIEW_NOTIFICATIONS = 6;
    public static final int BUILT_IN_ACTION_CLEAR_NOTIFICATIONS = 7;
    public static final int BUILT_IN_ACTION_START_RECORDING = 8;
    public static final int BUILT_IN_ACTION_TAKE_PHOTO = 9;
    public static final int BUILT_IN_ACTION_ASSISTANT = 10;
    public static final int BUILT_IN_ACTION_ASSIST_ALEXA = 11;
    public static final int BUILT_IN_ACTION_ASSIST_GOOGLE = 12;

    /**
     * Represents an item in Speech Settings that determines how
     * precise a recognizable speech utterance must be.
     */
    public enum SpeechTolerance {
        /**
         * Ordinals run Strict 0, Moderate 1, Forgiving 2. Inserting or reordering constants
         * changes ordinal() for everything after the change.
         */
        ToleranceStrict,
        ToleranceModerate,
        ToleranceForgiving;
    }

    /**
     * Special phrase string that is required to be specified to the
     * {@link #insertWakeWordPhrase}, {@link #insertStopPhrase},
     * and {@link #insertVoiceOffPhrase} functions due to
     * immutable locales.  If the Open Ear Studio product is localized into a non-English
     * language, the phrases used by those functions will need to reference that language's phrase.
     */
    public static final String PHRASE_STRING_EXTRA = "phrase";

    private DalvefenSpeechClient(Context context) throws RemoteException {
        this.context = context;
        service = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (service == null) {
            throw new RemoteException("No speech recognition service is installed");
        }
        latestContext = context;
    }

    private static Activity activityOf(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new IllegalArgumentException("The fragment is not attached to an activity");
        }
        return activity;
    }

    /** Sends one request to the service for this app; RemoteException when it is not answered. */
    private Bundle send(String method, String arg, Bundle extras) throws RemoteException {
        return call(service, context, method, arg, extras);
    }

    private static Bundle call(ContentProviderClient service, Context context, String method, String arg,
            Bundle extras) throws RemoteException {
        extras.putString(PACKAGE, context.getPackageName());
        Bundle reply = service.call(method, arg, extras);
        if (reply == null) {
            throw new RemoteException("The speech recognition service did not answer " + method);
        }
        return reply;
    }

    /** The answer of the service that the context links to; null without a context or a service. */
    private static Bundle ask(Context context, String method, String arg) {
        ContentProviderClient service = context == null ? null
                : context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (service == null) {
            return null;
        }
        try {
            return call(service, context, method, arg, new Bundle());
        } catch (RemoteException e) {
            return null;
        } finally {
            service.close();
        }
    }

    private static boolean state(Context context, String key) {
        Bundle state = ask(context, "state", null);
        return state != null && state.getBoolean(key);
    }

    private int setting(String key) {
        try {
            return settings().getInt(key);
        } catch (RemoteException e) {
            return 0;
        }
    }

    private Bundle settings() throws RemoteException {
        return send("settings", null, new Bundle());
    }

    private void set(Bundle setting) throws RemoteException {
        send("setSettings", null, setting);
    }

    /** Whether the service took the request; false when it failed. */
    private boolean sent(String method, String arg, Bundle extras) {
        try {
            return send(method, arg, extras).getBoolean(OK);
        } catch (RemoteException e) {
            return false;
        }
    }

    private List<String> list(String method, String arg) throws RemoteException {
        return send(method, arg, new Bundle()).getStringArrayList(LIST);
    }

    /** The service's list for the request; empty when it failed. */
    private List<String> listed(String method, String arg) {
        try {
            return list(method, arg);
        } catch (RemoteException e) {
            return new ArrayList<>();
        }
    }

    private List<Bundle> entries() throws RemoteException {
        return send("vocabulary", null, new Bundle()).getParcelableArrayList(ENTRIES);
    }

    /** The app's vocabulary entries; empty when the service failed. */
    private List<Bundle> vocabulary() {
        try {
            return entries();
        } catch (RemoteException e) {
            return new ArrayList<>();
        }
    }

    private List<String> phrasesWhere(Predicate<Bundle> test) {
        List<String> phrases = new ArrayList<>();
        for (Bundle entry : vocabulary()) {
            if (test.test(entry)) {
                phrases.add(entry.getString(PHRASE_STRING_EXTRA));
            }
        }
        return phrases;
    }

    /** Whether the entry maps a keycode with repeating that fits the phrase type. */
    private static boolean mapped(Bundle entry, int phraseType) {
        boolean repeating = entry.getInt(REPEAT) > 0;
        return entry.containsKey(KEYCODE) && (phraseType == KEY_FREQ_SINGLE_OR_REPEAT
                || phraseType == KEY_FREQ_SINGLE_PRESS && !repeating
                || phraseType == KEY_FREQ_REPEATING && repeating);
    }

    /** The phrase in reply format; IllegalArgumentException when it is empty or not of a-z, 0-9 and spaces. */
    private static String checked(String phrase) {
        String converted = convertPhraseToReplyFormat(phrase);
        if (converted == null || !converted.matches("[a-z0-9 ]+")) {
            throw new IllegalArgumentException("Phrase not allowed: " + phrase);
        }
        return converted;
    }

    /** A vocabulary entry; an empty or null substitution means the phrase itself. */
    private static Bundle entry(String phrase, String substitution) {
        Bundle entry = new Bundle();
        String converted = checked(phrase);
        entry.putString(PHRASE_STRING_EXTRA, converted);
        entry.putString(SUBSTITUTION, substitution == null || substitution.isEmpty() ? converted : substitution);
        return entry;
    }

    private boolean insertSpecial(String kind, String phrase) {
        Bundle extras = new Bundle();
        extras.putString(PHRASE_STRING_EXTRA, checked(phrase));
        return sent("insertSpecial", kind, extras);
    }
}
