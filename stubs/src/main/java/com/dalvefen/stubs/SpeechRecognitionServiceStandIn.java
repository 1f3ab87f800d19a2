package com.dalvefen.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the device's speech recognition service, a program that runs on the device and
 * not here. It keeps each app's vocabulary, intents, special phrases and stored vocabularies in
 * memory, with the recognizer's state and the service's settings, and answers
 * DalvefenSpeechClient's requests through call(method, arg, extras). It recognizes no speech.
 * Register it under DalvefenSpeechClient.AUTHORITY.
 */
public class SpeechRecognitionServiceStandIn extends ContentProvider {
    /** Phrases that the service adds to an app's vocabulary for each built-in action code. */
    private static final String[][] BUILT_IN_PHRASES = {
        {"go to sleep"}, {"show commands", "show help"}, {"speech settings"}, {"flashlight on"},
        {"flashlight off"}, {"view notifications"}, {"clear notifications"}, {"start recording"},
        {"take photo", "take picture"}, {"my assistant"}, {"hey alexa"}, {"ok google"},
    };

    /** What the service keeps for one app. */
    private static class App {
        Map<String, Bundle> vocabulary = new LinkedHashMap<>();
        final Map<String, Intent> intents = new LinkedHashMap<>();
        final Map<String, ArrayList<String>> specials = new HashMap<>();
        final Map<String, Map<String, Bundle>> stored = new LinkedHashMap<>();
    }

    private static final float VERSION = 1.0f;

    private final Map<String, App> apps = new HashMap<>();
    private final Bundle settings = new Bundle();
    private boolean initialized;
    private boolean enabled = true;
    private boolean triggered;

    @Override
    public boolean onCreate() {
        settings.putInt("timeout", 30);
        settings.putInt("timeoutMax", 120);
        settings.putInt("tolerance", 1);
        settings.putBoolean("bluetooth", true);
        settings.putBoolean("sleep", true);
        initialized = true;
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        App app = apps.computeIfAbsent(extras.getString("package"), name -> new App());
        Bundle reply = new Bundle();
        boolean ok = true;
        switch (method) {
            case "insert":
                String intent = extras.getString("intent");
                ok = intent == null || app.intents.containsKey(intent);
                if (ok) {
                    app.vocabulary.put(extras.getString("phrase"), extras);
                }
                break;
            case "delete":
                ok = app.vocabulary.remove(arg) != null;
                break;
            case "deleteAll":
                app.vocabulary.keySet().retainAll(extras.getStringArrayList("except"));
                break;
            case "vocabulary":
                reply.putParcelableArrayList("entries", new ArrayList<>(app.vocabulary.values()));
                break;
            case "insertSpecial":
                app.specials.computeIfAbsent(arg, kind -> new ArrayList<>()).add(extras.getString("phrase"));
                break;
            case "specials":
                reply.putStringArrayList("list", new ArrayList<>(app.specials.getOrDefault(arg, new ArrayList<>())));
                break;
            case "defineIntent":
                app.intents.put(arg, extras.getParcelable("intent"));
                break;
            case "deleteIntent":
                ok = app.intents.remove(arg) != null;
                break;
            case "intentLabels":
                reply.putStringArrayList("list", new ArrayList<>(app.intents.keySet()));
                break;
            case "builtIn":
                reply.putStringArrayList("list", addBuiltIn(app, Integer.parseInt(arg)));
                break;
            case "storeVocabulary":
                app.stored.put(arg, new LinkedHashMap<>(app.vocabulary));
                break;
            case "retrieveVocabulary":
                ok = app.stored.containsKey(arg);
                if (ok) {
                    app.vocabulary = new LinkedHashMap<>(app.stored.get(arg));
                }
                break;
            case "removeVocabulary":
                ok = app.stored.remove(arg) != null;
                break;
            case "vocabularyNames":
                reply.putStringArrayList("list", new ArrayList<>(app.stored.keySet()));
                break;
            case "cancelRepeating":
                // No key events repeat here, so there is nothing to stop.
                break;
            case "control":
                ok = arg != null && !arg.isEmpty();
                break;
            case "trigger":
                boolean active = Boolean.parseBoolean(arg);
                if (active != triggered) {
                    triggered = active;
                    // DalvefenSpeechClient.ACTION_VOICE_COMMAND with RECOGNIZER_ACTIVE_BOOL_EXTRA
                    getContext().sendBroadcast(new Intent("com.dalvefen.action.VOICE_COMMAND").putExtra("active", active));
                }
                break;
            case "enable":
                enabled = Boolean.parseBoolean(arg);
                break;
            case "state":
                reply.putBoolean("enabled", enabled);
                reply.putBoolean("triggered", triggered);
                reply.putBoolean("initialized", initialized);
                break;
            case "speechSettings":
                getContext().startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "version":
                reply.putFloat("version", VERSION);
                break;
            case "settings":
                reply.putAll(settings);
                break;
            case "setSettings":
                extras.remove("package");
                ok = extras.getInt("timeout") <= settings.getInt("timeoutMax");
                if (ok) {
                    settings.putAll(extras);
                }
                break;
            default:
                return null;
        }
        reply.putBoolean("ok", ok);
        return reply;
    }

    private static ArrayList<String> addBuiltIn(App app, int action) {
        ArrayList<String> added = new ArrayList<>();
        if (action < 1 || action > BUILT_IN_PHRASES.length) {
            return added;
        }
        for (String phrase : BUILT_IN_PHRASES[action - 1]) {
            Bundle entry = new Bundle();
            entry.putString("phrase", phrase);
            entry.putString("substitution", phrase);
            app.vocabulary.put(phrase, entry);
            added.add(phrase);
        }
        return added;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
