/*
 * Wraps one shared GoogleApiClient, set up for the Games and Plus APIs, behind a lazily created
 * singleton. It handles connecting and signing in, opens the leaderboard and achievement screens,
 * submits scores, events and achievements, and fetches an OAuth token for the signed-in account.
 * While disconnected, and unless the player signed out explicitly, submissions are cached in
 * GPGCacheManager and published from onConnected. The instance keeps one pending connectCallback,
 * the last activity passed in, a resolvingConnectionFailure flag and a playerSignedOut flag
 * persisted in default SharedPreferences. The host activity must forward onActivityResult so that
 * resolution and OAuth results reach this class.
 */
package com.lormeren.playgames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

/**
 * Classe auxiliar para lidar com os serviços de jogos do Google Play Services API.
 *
 * Campos de configuração estão salvos no default shared preferences,
 * salvos em saveConfigs() e recuperados em setupConfigs()
 */
public class GooglePlayGames implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Error codes passed to ConnectCallback.onFailed and CredentialsCallback.onFailed;
     * onConnectionFailed and requestForResolution map API results onto these three values.
     */
    public static final int ERROR_CODE_LOGIN_ERROR = 1;
    public static final int ERROR_CODE_LOGIN_FAILED = 2;
    public static final int ERROR_CODE_LOGIN_USER_CANCELED = 3;

    /**
     * Request codes for startActivityForResult and startResolutionForResult; onActivityResult
     * dispatches on them, so each must stay distinct and must not clash with request codes the
     * host activity uses itself.
     */
    private static final int RESOLUTION_REQUEST_CODE = 50;
    private static final int LEADERBOARD_REQUEST_CODE = 51;
    private static final int ACHIEVEMENTS_REQUEST_CODE = 52;
    private static final int PLUS_OAUTH_REQUEST_CODE = 53;

    /**
     * Keys in the default SharedPreferences; INITIALIZED tells setupConfigs whether to load the
     * stored flags or write the defaults.
     */
    private static final String SHOULD_SHOW_TOP_POPUPS = "should_show_top_popups";
    private static final String INITIALIZED = "initialized";
    private static final String PLAYER_SIGNED_OUT = "player_signed_out";

    /**
     * Stays null until createInstance runs, so instance() must not be used before then.
     */
    private static GooglePlayGames instance;

    private GoogleApiClient apiClient;
    /**
     * Used to start resolution and OAuth activities and to post callbacks with runOnUiThread; each
     * public entry point that takes an activity overwrites it.
     */
    private Activity currentActivity;
    private Context appCtx;
    private GPGCacheManager cacheManager;

    /**
     * When true, connect never starts a connection and submissions are dropped rather than cached;
     * it persists across restarts and is cleared only by signIn.
     */
    private boolean playerSignedOut = false;
    /**
     * Set while a resolution activity is on screen, so that connect and onConnectionFailed do not
     * start a second resolution; cleared by requestForResolution and by the failure paths.
     */
    private boolean resolvingConnectionFailure = false;
    private boolean shouldShowTopPopups = false;
    /**
     * Held only in memory, so the sign-in toast appears on the first successful connection of each
     * process.
     */
    private boolean showFirstLoginMessage = true;

    private SharedPreferences prefs;
    /**
     * The single pending connection listener. Each call to connect replaces it, and the wrappers
     * set it back to null once they have been notified.
     */
    private ConnectCallback connectCallback;
    /**
     * Held while a token request may need a consent screen, so that requestForOauthToken can retry
     * or fail the same caller.
     */
    private CredentialsCallback credentialsCallback;

    /**
     * Keeps only the application context, so the singleton does not hold on to an activity.
     * Configuration must load before the client is built.
     */
    private GooglePlayGames(Context context) {
        log(getClass(), "constructor called");

        appCtx = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);

        // setup configs
        setupConfigs();

        //criando o api client
        final Games.GamesOptions options = Games.GamesOptions.builder()
                .setShowConnectingPopup(true)
                .build();

        // The popup gravity comes from shouldShowTopPopups, which setupConfigs has just loaded;
        // building the client before that call would ignore the stored preference.
        apiClient = new GoogleApiClient.Builder(appCtx)
                .addApi(Games.API, options)
                .addScope(Games.SCOPE_GAMES)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .setGravityForPopups(shouldShowTopPopups ? Gravity.TOP : Gravity.CENTER)
                .build();

        // Pending submissions are kept in a separate private preferences file, which lets them
        // survive a restart until the next onConnected.
        cacheManager = new GPGCacheManager(context.getSharedPreferences("events_cache_manager", Context.MODE_PRIVATE));
    }

    /**
     * Retorna a instância desta classe
     *
     * @return instância
     */
    public static GooglePlayGames instance() {
        return instance;
    }

    /**
     * Cria a instancia desta classe
     *
     * @param context contexto (é convertido para application context)
     */
    public static void createInstance(Context context) {
        // Later calls with a different context are ignored; the first context's application
        // context is kept.
        if (instance == null) {
            instance = new GooglePlayGames(context);
        }
    }

    /**
     * On first run the field defaults are written, including INITIALIZED = true; on later runs the
     * stored flags overwrite those defaults.
     */
    private void setupConfigs() {
        boolean initialized = prefs.getBoolean(INITIALIZED, false);
        log(getClass(), "setupConfigs: initialized - " + initialized + ", playerSignedOut - " + playerSignedOut);

        if (!initialized) {
            saveConfigs();
        } else {
            playerSignedOut = prefs.getBoolean(PLAYER_SIGNED_OUT, false);
            shouldShowTopPopups = prefs.getBoolean(SHOULD_SHOW_TOP_POPUPS, false);
        }
    }

    private void saveConfigs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(INITIALIZED, true);
        editor.putBoolean(PLAYER_SIGNED_OUT, playerSignedOut);
        editor.putBoolean(SHOULD_SHOW_TOP_POPUPS, shouldShowTopPopups);
        // apply() writes asynchronously; the in-memory fields are already updated, so reads within
        // this process see the new values at once.
        editor.apply();
    }

    /**
     * Tenta uma conexão com o gerenciador de login
     *
     * @param currentActivity  atividade
     */
    public void connect(Activity currentActivity) {
        // Passing null replaces any pending connectCallback, so an earlier caller waiting for a
        // result is no longer notified.
        connect(currentActivity, null);
    }

    /**
     * Tenta uma conexão com o gerenciador de login
     *
     * @param currentActivity  atividade
     * @param callback         chamado com o resultado da conexão
     */
    public void connect(Activity currentActivity, ConnectCallback callback) {
        // The callback is stored even when no connection is started below; it then runs only on a
        // later onConnected or failure report.
        this.currentActivity = currentActivity;
        this.connectCallback = callback;

        log(getClass(), "connect()");
        log(getClass(), "playerSignedOut: %s - resolvingConnectionFailure: %s - apiClient.isConnected: %s - apiClient.isConnecting: %s", playerSignedOut, resolvingConnectionFailure, apiClient.isConnected(), apiClient.isConnecting());

        // Skipped when the player signed out explicitly, when a resolution is showing, or when the
        // client is already connected or connecting, so repeated calls never stack connection
        // attempts.
        if (playerSignedOut || resolvingConnectionFailure || apiClient.isConnected() || apiClient.isConnecting()) {
            //fazendo nada
        } else {
            log(getClass(), "trying to connect...");
            apiClient.connect();
        }
    }

    /**
     * Desconecta da api
     */
    public void disconnect() {
        log(getClass(), "disconnect()");

        // Does not touch playerSignedOut, so a later connect reconnects silently; use signOut to
        // stop automatic reconnection.
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            log(getClass(), "trying to disconnect...");
            apiClient.disconnect();
        }
    }

    /**
     * Inicia processo de login iterativo do usuário
     *
     * @param activity  atividade corrente
     * @param callback  chamado com o resultado do login
     */
    public void signIn(final Activity activity, final ConnectCallback callback) {
        // Clearing the persisted sign-out flag first is what allows the connect call below to
        // actually start a connection.
        currentActivity = activity;
        log(getClass(), "signIn()");

        if (playerSignedOut) {
            playerSignedOut = false;
            prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
        }

        // Wraps the caller's callback so that it runs on the UI thread, because onConnected and
        // the failure paths may report from elsewhere.
        connect(activity, new ConnectCallback() {
            @Override public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
                // Releases the wrapper so that later connections do not call this caller again.
                connectCallback = null;
            }

            @Override public void onFailed(final int errorCode) {
                // Clears the resolution flag so that a retry can start a new resolution.
                resolvingConnectionFailure = false;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
                connectCallback = null;
            }
        });
    }

    /**
     * Realiza o processo de logoff
     */
    public void signOut() {
        signOut(false);
    }

    /**
     * Realiza o processo de logoff
     *
     * @param justDisconnect    se true, não chama Games.signOut(apiClient), apenas desconecta
     */
    public void signOut(boolean justDisconnect) {
        log(getClass(), "signOut()");

        // Games.signOut needs a connected client, so the full sign-out happens only while
        // connected; in every case the flag ends up true and persisted.
        if (!playerSignedOut && apiClient.isConnected()) {
            if (!justDisconnect) {
                // With justDisconnect the account stays signed in on the Games side and only this
                // client drops; the results of the games UI screens use that path.
                Games.signOut(apiClient);
            }

            apiClient.disconnect();
            playerSignedOut = true;
            prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
            log(getClass(), "trying to sign out...");
        } else {
            log(getClass(), "already signed out, nothing will be done...");
            playerSignedOut = true;
            prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
        }
    }

    public boolean isConnected() {
        return apiClient.isConnected();
    }

    /**
     * Retorna se o cara foi logado ou se fez logoff explicitamente
     *
     * @return true se o usuario deslogou explicitamente
     */
    public boolean playerExplicitySignedOut() {
        return playerSignedOut;
    }

    /**
     * Define se popups vao aparecer no topo ou no centro da tela
     *
     * @param shouldShowTopPopups
     */
    public void setGravityForPopups(boolean shouldShowTopPopups) {
        // Updates the live client and persists the choice; saveConfigs rewrites all three keys,
        // not just this one.
        this.shouldShowTopPopups = shouldShowTopPopups;
        Games.setGravityForPopups(apiClient, shouldShowTopPopups ? Gravity.TOP : Gravity.CENTER);
        saveConfigs();
    }

    /**
     * Api para definir uma view customizada para mostrar os popups de jogos (notificacoes de achievements etc)
     *
     * @param view
     */
    public void setViewForPopups(View view) {
        // Any exception from the API is printed and swallowed, so the caller gets no signal that
        // the view was not set.
        try {
            Games.setViewForPopups(apiClient, view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mostra interface do leaderboard
     *
     * @param activity
     */
    public void showLeaderboards(final Activity activity) {
        currentActivity = activity;
        // Cleared so that the connect call below is not blocked by a stale flag from an earlier
        // resolution.
        resolvingConnectionFailure = false;

        //conectado
        if (isConnected()) {
            log(getClass(), "showLeaderboards: presenting leaderboards UI...");
            // The result returns through onActivityResult with LEADERBOARD_REQUEST_CODE, where
            // RESULT_RECONNECT_REQUIRED triggers a local disconnect.
            currentActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient), LEADERBOARD_REQUEST_CODE);
            return;
        }

        //não conectado, ajudar e tentar reconectar
        log(getClass(), "showLeaderboards: not connected...");
        // On success the method calls itself again on the UI thread; by then isConnected() is
        // true, so it opens the screen instead of reconnecting again.
        connect(activity, new ConnectCallback() {
            @Override public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        showLeaderboards(activity);
                    }
                });
                connectCallback = null;
            }

            @Override public void onFailed(int errorCode) {
                // Failure is silent for the caller; the only effect is to reset the state so that
                // a later tap can retry.
                resolvingConnectionFailure = false;
                connectCallback = null;
            }
        });
    }

    /**
     * Incrementa evento ou salva caso o usuário não esteja conectado.
     *
     * @param eventId   id
     * @param value     valor para ser incrementado
     */
    public void submitEvent(String eventId, int value) {
        log(getClass(), "submitEvent(eventId: %s, value: %d)", eventId, value);

        //conectado
        if (isConnected()) {
            log(getClass(), "submitEvent: isConnected() - sending right now");
            // Sends at once through the client; the result is not checked here.
            Games.Events.increment(apiClient, eventId, value);
        }
        //nao conectado e não fez logoff
        else if (!playerSignedOut) {
            log(getClass(), "submitEvent: not connected, caching event, eventId-%s, value-%d", eventId, value);
            // Cached with its value so that onConnected can replay it through
            // cacheManager.publishPendingObjects; unlike score and achievement submissions, no
            // connect is started here.
            cacheManager.addObject(GPGCacheManager.ObjectType.EVENT, eventId, value);
        }
        //fez logoff
        else {
            // An explicit sign-out means the event is lost, not queued.
            log(getClass(), "submitEvent: playerSignedOut, not sending and not caching - eventId-%s, value-%d", eventId, value);
        }
    }

    /**
     * Incrementa evento ou salva caso o usuário não esteja conectado.
     * (sempre envia um)
     *
     * @param eventId   id
     */
    public void submitEvent(String eventId) {
        log(getClass(), "submitEvent(eventId: %s)", eventId);

        //conectado
        if (isConnected()) {
            log(getClass(), "submitEvent: isConnected() - sending right now");
            Games.Events.increment(apiClient, eventId, 1);
        }
        //nao conectado e não fez logoff
        else if (!playerSignedOut) {
            log(getClass(), "submitEvent: not connected, caching event, eventId-%s", eventId);
            // The cache entry has no value here, unlike the two-argument overload, even though the
            // connected branch sends 1.
            cacheManager.addObject(GPGCacheManager.ObjectType.EVENT, eventId);
        }
        //fez logoff
        else {
            log(getClass(), "submitEvent: playerSignedOut, not sending and not caching - eventId-%s", eventId);
        }
    }

    /**
     * Mostra os achievements salvos
     *
     * @param activity
     */
    public void showAchievements(final Activity activity) {
        // Same connect-then-retry flow as showLeaderboards, but for the achievements screen and
        // ACHIEVEMENTS_REQUEST_CODE.
        currentActivity = activity;
        resolvingConnectionFailure = false;

        //conectado
        if (isConnected()) {
            log(getClass(), "showAchievements: presenting achievements UI...");
            currentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), ACHIEVEMENTS_REQUEST_CODE);
            return;
        }

        //não conectado, ajudar e tentar reconectar
        log(getClass(), "showAchievements: not connected...");
        connect(activity, new ConnectCallback() {
            @Override public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        showAchievements(activity);
                    }
                });
                connectCallback = null;
            }

            @Override public void onFailed(int errorCode) {
                resolvingConnectionFailure = false;
                connectCallback = null;
            }
        });
    }

    /**
     * Submete ou salva o score para ser enviado mais tarde
     *
     * @param activity
     * @param boardId  id do leaderboard
     * @param score    valor
     */
    public void submitScore(Activity activity, int boardId, int score) {
        // boardId is a string resource ID; the leaderboard ID sent to the API is the resolved
        // resource string.
        String _boardId = appCtx.getString(boardId);

        //se estiver conectado
        if (isConnected()) {
            log(getClass(), "submitScore: submiting score: " + score + " for boardId: " + _boardId);
            Games.Leaderboards.submitScore(apiClient, _boardId, score);
        }
        //não está conectado mas não fez logoff
        else if (!playerSignedOut) {
            log(getClass(), "submitScore: not connected...");
            log(getClass(), "submitScore: caching score, board-" + _boardId + ", score-" + score);
            // After caching, connect is called with the current connectCallback, so any caller
            // already waiting for a result keeps its callback rather than losing it.
            cacheManager.addObject(GPGCacheManager.ObjectType.SCORE, _boardId, score);
            connect(activity, connectCallback);
        }
    }

    /**
     * Desbloqueia um achievement salvando ou não o mesmo
     *
     * @param activity
     * @param achievementId id do achievement
     */
    public void unlockAchievement(Activity activity, int achievementId) {
        // Resolved from a string resource just like submitScore; the cache stores the resolved
        // string.
        String _achievementId = appCtx.getString(achievementId);

        //se estiver conectado
        if (isConnected()) {
            log(getClass(), "addObject: unlocking achievement id: " + _achievementId);
            Games.Achievements.unlock(apiClient, _achievementId);
        }
        //não está conectado mas não fez logoff
        else if (!playerSignedOut) {
            log(getClass(), "addObject: not connected...");
            log(getClass(), "addObject: caching achievement, achievement id-" + _achievementId);
            // Cached without a step count, which is how this differs from the entry
            // incrementAchievement writes with the same ACHIEVEMENT type.
            cacheManager.addObject(GPGCacheManager.ObjectType.ACHIEVEMENT, _achievementId);
            connect(activity, connectCallback);
        }
    }

    /**
     * Incrementa um achievement salvando ou não o mesmo
     *
     * @param activity
     * @param achievementId id do achievement
     * @param increment     valor para ser incrementado
     */
    public void incrementAchievement(Activity activity, int achievementId, int increment) {
        // Follows the same send, cache or drop decision as unlockAchievement, but carries the step
        // count through both paths.
        String _achievementId = appCtx.getString(achievementId);
        //se estiver conectado
        if (isConnected()) {
            log(getClass(), "addObject: incrementing " + increment + " steps for achievement id: " + _achievementId);
            Games.Achievements.increment(apiClient, _achievementId, increment);
        }
        //não está conectado mas não fez logoff
        else if (!playerSignedOut) {
            log(getClass(), "addObject: not connected...");
            log(getClass(), "addObject: caching achievement, achievement id-" + _achievementId + ", steps-" + increment);
            cacheManager.addObject(GPGCacheManager.ObjectType.ACHIEVEMENT, _achievementId, increment);
            connect(activity, connectCallback);
        }
    }

    /**
     * Incrementa um achievement salvando ou não o mesmo
     *
     * @param activity
     * @param achievementId id do achievement
     */
    public void incrementAchievement(Activity activity, int achievementId) {
        // Defaults to a single step.
        incrementAchievement(activity, achievementId, 1);
    }

    /**
     * Called by the client when a connection succeeds, whether it came from connect directly or
     * from a connect made after a resolution.
     */
    @Override public void onConnected(Bundle bundle) {
        log(getClass(), "onConnected: " + bundle);

        if (showFirstLoginMessage) {
            android.widget.Toast.makeText(appCtx, R.string.play_signed_in, Toast.LENGTH_LONG).show();
            showFirstLoginMessage = false;
        }

        // Cached submissions are flushed before the pending callback runs, so anything the
        // callback shows already reflects them.
        cacheManager.publishPendingObjects(apiClient);

        if (connectCallback != null) {
            connectCallback.onSuccess();
        }
    }

    /**
     * Solicita as credenciais do usuario logado para enviar ao servidor
     *
     * @param activity
     * @param callback
     */
    public void requestSignedUserCredentials(final Activity activity, final CredentialsCallback callback) {
        // When connected, the token is fetched on a background thread; otherwise signIn runs first
        // and this method is called again once the client connects.
        currentActivity = activity;

        //se estiver conectado
        if (isConnected()) {
            // Kept so that a consent screen launched below can resume this request through
            // requestForOauthToken.
            credentialsCallback = callback;

            // GoogleAuthUtil.getToken is a blocking network call that Android does not allow on
            // the main thread, so the whole lookup runs on AsyncTask's executor.
            AsyncTask.execute(new Runnable() {
                @Override public void run() {
                    // Stays null if the Plus lookup throws, and getToken below is still attempted
                    // with it; that failure then reaches the callback through one of the catch
                    // blocks.
                    String accountName = null;

                    try {
                        log(getClass(), "onConnect Plus API getting account name!");
                        accountName = Plus.AccountApi.getAccountName(apiClient);
                        log(getClass(), "onConnect Plus API getAccountName: " + accountName);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        log(getClass(), "onConnect GoogleAuthUtil getting Oauth Token!");
                        // Asks for the profile and email scopes. The account name is handed back
                        // with the token as the email.
                        final String token = GoogleAuthUtil.getToken(appCtx, accountName, "oauth2:profile email");
                        log(getClass(), "onConnect GoogleAuthUtil getToken: token received");

                        final String email = accountName;

                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                if (callback != null) {
                                    callback.onSuccess(email, token);
                                }
                            }
                        });
                    } catch (final UserRecoverableAuthException ex) {
                        ex.printStackTrace();

                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                activity.startActivityForResult(ex.getIntent(), PLUS_OAUTH_REQUEST_CODE);
                            }
                        });
                        return;
                    } catch (final IOException ex) {
                        ex.printStackTrace();

                        if (callback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    callback.onFailed(ERROR_CODE_LOGIN_FAILED);
                                }
                            });

                        }
                    } catch (final GoogleAuthException ex) {
                        ex.printStackTrace();

                        if (callback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    callback.onFailed(ERROR_CODE_LOGIN_ERROR);
                                }
                            });

                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();

                        if (callback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    callback.onFailed(ERROR_CODE_LOGIN_ERROR);
                                }
                            });
                        }
                    }

                    // Reached on success and on non-recoverable errors alike, so only the consent
                    // path keeps the callback.
                    credentialsCallback = null;
                }
            });
        }

        //não está conectado
        else {
            signIn(activity, new ConnectCallback() {
                @Override public void onSuccess() {
                    // Recursion is bounded because onConnected runs after the client has
                    // connected, so the second call takes the connected branch.
                    requestSignedUserCredentials(activity, callback);
                    connectCallback = null;
                }

                @Override public void onFailed(final int errorCode) {
                    resolvingConnectionFailure = false;

                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (callback != null) {
                                callback.onFailed(errorCode);
                            }
                        }
                    });

                    connectCallback = null;
                }
            });
        }
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        log(getClass(), "onConnectionFailed: " + connectionResult.toString());

        // While a resolution activity is on screen, further failure reports are ignored;
        // requestForResolution decides what happens next.
        if (resolvingConnectionFailure) {
            // já está resolvendo
            // apenas ignorando
            return;
        }
        //tem um resolution para tentar, talvez seja sign in
        else if (connectionResult.hasResolution()) {
            log(getClass(), "onConnectionFailed: trying resolution...");

            try {
                // Set before starting the resolution so that any failure report that arrives while
                // it is on screen is ignored.
                resolvingConnectionFailure = true;
                connectionResult.startResolutionForResult(currentActivity, RESOLUTION_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                resolvingConnectionFailure = false;
                currentActivity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (connectCallback != null) {
                            connectCallback.onFailed(GooglePlayGames.ERROR_CODE_LOGIN_ERROR);
                        }
                    }
                });
            }
        }
        //não tem um resolution, tratar erros
        else {
            // Failures with no resolution are logged to Crashlytics and mapped onto the three
            // public error codes.
            log(getClass(), "onConnectionFailed: no resolution, showing error...");

            resolvingConnectionFailure = false;
            Crashlytics.logException(new GPGLoginErrorException(connectionResult.toString()));

            final int error;

            // For example, CANCELED or INTERRUPTED gives ERROR_CODE_LOGIN_USER_CANCELED (3),
            // NETWORK_ERROR or TIMEOUT gives ERROR_CODE_LOGIN_FAILED (2), and any other code gives
            // ERROR_CODE_LOGIN_ERROR (1).
            if (connectionResult.getErrorCode() == ConnectionResult.CANCELED || connectionResult.getErrorCode() == ConnectionResult.INTERRUPTED) {
                error = ERROR_CODE_LOGIN_USER_CANCELED;
            } else if (connectionResult.getErrorCode() == ConnectionResult.NETWORK_ERROR || connectionResult.getErrorCode() == ConnectionResult.TIMEOUT) {
                error = ERROR_CODE_LOGIN_FAILED;
            } else {
                error = ERROR_CODE_LOGIN_ERROR;
            }

            // Posted to the UI thread of the last activity passed in; the callback is read when
            // the runnable runs, not when the failure happened.
            currentActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (connectCallback != null) {
                        connectCallback.onFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Logged only; the state is left as it is and no callback runs.
     */
    @Override public void onConnectionSuspended(int cause) {
        log(getClass(), "onConnectionSuspended: " + cause);
    }

    /**
     * Processa resultados das intents
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Guards against a null intent or null extras so that the log line cannot throw.
        String intentString = intent == null || intent.getExtras() == null ? "null" : intent.getExtras().toString();
        log(getClass(), "onActivityResult: code - " + requestCode + ", result - " + resultCode + ", intent - " + intentString);

        // The host activity must call this from its own onActivityResult; otherwise resolution and
        // consent results never reach this class and resolvingConnectionFailure stays set.
        switch (requestCode) {
            case RESOLUTION_REQUEST_CODE:
                requestForResolution(resultCode, intent);
                break;
            case LEADERBOARD_REQUEST_CODE:
                requestForLeaderboards(resultCode, intent);
                break;
            case ACHIEVEMENTS_REQUEST_CODE:
                requestForAchievements(resultCode, intent);
                break;
            case PLUS_OAUTH_REQUEST_CODE:
                requestForOauthToken(resultCode, intent);
                break;
            default:
                log(getClass(), "onActivityResult: unknown request code...");
        }
    }

    void requestForResolution(int resultCode, Intent intent) {
        // Cleared first so that the reconnect in the RESULT_OK branch is not blocked by connect's
        // guard.
        resolvingConnectionFailure = false;

        switch (resultCode) {
            case Activity.RESULT_OK:
                log(getClass(), "onActivityResult: result_ok");
                // The resolution succeeded, so connect runs again with the same pending callback,
                // and onConnected will notify it.
                connect(currentActivity, connectCallback);
                break;
            case Activity.RESULT_CANCELED:
                log(getClass(), "onActivityResult: result_canceled");
                // Cancelling the sign-in screen is persisted as an explicit sign-out, so automatic
                // connects stop until signIn is called.
                playerSignedOut = true;
                prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
                log(getClass(), "onActivityResult: remembering that the user canceled the sign in");

                if (connectCallback != null) {
                    connectCallback.onFailed(ERROR_CODE_LOGIN_USER_CANCELED);
                }
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED: // Algum erro ocorreu
                log(getClass(), "onActivityResult: sign in failed...");

                if (connectCallback != null) {
                    connectCallback.onFailed(ERROR_CODE_LOGIN_FAILED);
                }
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                log(getClass(), "onActivityResult: license failed...");

                if (connectCallback != null) {
                    connectCallback.onFailed(ERROR_CODE_LOGIN_FAILED);
                }
                break;
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                log(getClass(), "onActivityResult: app misconfigured...");

                if (connectCallback != null) {
                    connectCallback.onFailed(ERROR_CODE_LOGIN_ERROR);
                }
                break;
            default:
                // For any other result code, the availability status is looked up only for the log
                // message; the caller still gets ERROR_CODE_LOGIN_ERROR.
                int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentActivity);
                String errorString = GoogleApiAvailability.getInstance().getErrorString(errorCode);
                log(getClass(), "onActivityResult: error - " + errorString);

                if (connectCallback != null) {
                    connectCallback.onFailed(ERROR_CODE_LOGIN_ERROR);
                }
                break;
        }
    }

    void requestForAchievements(int resultCode, Intent intent) {
        log(getClass(), "requestForAchievements(" + resultCode + ", " + intent + ")");

        // Alguns results, como logoff, precisam de uma desconexão
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            signOut(true);
        }
    }

    void requestForLeaderboards(int resultCode, Intent intent) {
        log(getClass(), "requestForLeaderboards(" + resultCode + ", " + intent + ")");

        // Alguns results, como logoff, precisam de uma desconexão
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            signOut(true);
        }
    }

    /**
     * RESULT_OK repeats the whole credential request with the saved callback, and getToken should
     * now succeed without a consent screen; any other result fails that callback as a user cancel.
     */
    void requestForOauthToken(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Read only for logging; the token is fetched again rather than taken from the extras.
            final Bundle extras = intent.getExtras();
            log(getClass(), "Oauth token intent extras: " + extras);
            requestSignedUserCredentials(currentActivity, credentialsCallback);
        } else {
            log(getClass(), "requestForOauthToken result: " + resultCode);
            if (credentialsCallback != null) {
                credentialsCallback.onFailed(ERROR_CODE_LOGIN_USER_CANCELED);
            }
            credentialsCallback = null;
        }
    }

    /**
     * txt is used as a format string, so callers pass their values as args; messages are built by
     * concatenation when no args are given.
     */
    static void log(Class clazz, String txt, Object... args) {
        System.out.println(String.format("%s - %s", clazz, String.format(txt, args)));
    }

    /**
     * Receives the connection result; the wrappers in this class post it to the UI thread, but
     * onConnected calls it directly.
     */
    public interface ConnectCallback {
        void onSuccess();
        void onFailed(int code);
    }

    /**
     * onSuccess receives the account name as the email, together with the OAuth token; onFailed
     * receives one of the ERROR_CODE_* values.
     */
    public interface CredentialsCallback {
        void onSuccess(String email, String token);
        void onFailed(int errorCode);
    }
}
