/*
 * Keeps one SmartFox client for the game server. It connects, logs in once the connection succeeds
 * and sends game commands as extension requests named "game." plus the command name. Incoming
 * events are routed by type. Extension responses named in a fixed list are appended to a FIFO
 * queue that callers poll, while other responses go straight to the registered callback.
 * "configParameters" is handled here to tune the ping interval. The queue and client exist only
 * after configureServer has run, which connect does first. sendCommand then works only while the
 * client reports itself connected.
 */
package com.galrelio.multiplayer.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.multiplayer.commands.model.ConfigParametersData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

/**
 * The single INSTANCE is registered as the listener for the client's connection, login, login
 * error, logout and extension response events. Its dispatch method is the one entry point for
 * server traffic.
 */
public enum ServerManager implements IEventListener{

   INSTANCE; 
   private static final Gson gson = new GsonBuilder().create();
   private static final String   SMARTFOX_ZONE = "buracogame";
   /**
    * Holds command names that dispatch stores on the queue instead of forwarding at once. It is
    * filled once by the static block, and lookups are exact, case-sensitive matches.
    */
   private static ArrayList<String> commandsToBeQueued = new ArrayList<String>();
   /**
    * Set true by configureServer and not reset anywhere in this class. disconnect only acts on the
    * client once this is set.
    */
   private boolean isServerConfigured = false;
   
   private SmartFox smartFox;
   
   /**
    * Holds received events in arrival order and is guarded by this object's monitor. It is null
    * until the first configureServer call, so the queue accessors need connect or configureServer
    * to have run.
    */
   private ArrayList<BaseEvent> commandQueue;
   /**
    * Set by callers. sendCommand looks up the target room by this name for every request.
    */
   private String currentRoomName;
   /**
    * At most one of the two callbacks is set through the setters, because setting one clears the
    * other.
    */
   private IServerConnectionCallBack connectionCallBack;
   private IServerCommandCallBack commandCallBack;
   
   private Context context;
   
   private String login;
   private String password;
   private String gameName;
   
   private String authToken;
   private String platform;
   /**
    * Stays "UNKNOWN" unless connect can read the package version. It is sent as
    * deviceClientVersion in the login payload.
    */
   private String versionName = "UNKNOWN";
   private PingManager pingManager = new PingManager();
   
   static {
      
      // Add the commands that should be queue and consumed when needed.
      commandsToBeQueued.add("gameState");
      commandsToBeQueued.add("playerCards");
      commandsToBeQueued.add("matchProfiles");
      commandsToBeQueued.add("discard");
      commandsToBeQueued.add("drawStock");
      commandsToBeQueued.add("finishMatch");
      commandsToBeQueued.add("meld");
      commandsToBeQueued.add("pickupClosedDiscardPile");
      commandsToBeQueued.add("potTaken");
      commandsToBeQueued.add("potToStock");
      commandsToBeQueued.add("turn");
      
   }
   
   public void configureServer(){

      // Process-wide JVM property that makes host name lookups prefer IPv4 addresses over IPv6.
      System.setProperty("java.net.preferIPv6Addresses", "false");

      // Each call builds a new client and a new empty queue, so events queued from an earlier
      // connection are dropped. An earlier client is unregistered and disconnected first.
      if (smartFox != null){
         smartFox.removeAllEventListeners();
         smartFox.disconnect();
      }
      smartFox = new SmartFox(false);
      smartFox.setUseBlueBox(false);
      smartFox.setDebug(false);

      // Add listeners
      smartFox.addEventListener(SFSEvent.CONNECTION, this);
      smartFox.addEventListener(SFSEvent.CONNECTION_LOST, this);
      smartFox.addEventListener(SFSEvent.LOGIN, this);
      smartFox.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
      smartFox.addEventListener(SFSEvent.LOGIN_ERROR, this);
      smartFox.addEventListener(SFSEvent.LOGOUT, this);

      isServerConfigured = true;
      // The new list is assigned under the same lock the queue accessors use, so a concurrent poll
      // sees either the old list or the new one.
      synchronized (this){
         commandQueue = new ArrayList<BaseEvent>();
      }
      
      // Lets the client try to restore an unexpectedly dropped connection for up to 30 seconds.
      smartFox.setReconnectionSeconds(30);
   }
   
   /**
    * The credentials and platform stored here are read later by dispatch when the CONNECTION event
    * arrives, so they must be set before the server answers. The outcome is reported only through
    * that event, never through a return value.
    */
   public void connect(final Context context, final String serverHost, final int serverPort, final String userName, final String userPassword, final String authToken, final String platform, final String gameName){

      configureServer();
      
      this.context = context;
      this.login = userName;
      this.password = userPassword;
      this.gameName = gameName;
      
      this.authToken = authToken;
      this.platform = platform;
      // The local copy pins the thread to the client built by this call, even if configureServer
      // replaces the field meanwhile.
      final SmartFox sfs = smartFox;
      
      // Connecting runs on a separate thread so the caller is not blocked by network I/O.
      new Thread(){
         @Override
         public void run() {
            sfs.connect(serverHost, serverPort);
         }
      }.start();
      
      try {
         PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
         versionName = pInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
         // Keep the default version name.
      }
      
   }
   
   /**
    * Uses an empty password. Host, port, token, platform and game name all come from
    * gameInfoDetails.
    */
   public void connect(final Context context, final GameInfoDetails gameInfoDetails, final String userName){

      this.connect(context,
            gameInfoDetails.getServerHost(), 
            gameInfoDetails.getServerPort(), 
            userName, 
            "", 
            gameInfoDetails.getAuthToken(), 
            gameInfoDetails.getPlatform(), 
            gameInfoDetails.getGameName());
   }
   
   public void disconnect(){
      if (isServerConfigured && smartFox != null){         
         smartFox.disconnect();
      }
      if (pingManager != null){
         pingManager.stop();         
      }
   }
   
   public boolean sendCommand(String commandName, String commandData){
      return sendCommand(commandName, commandData, true);
   }
   
   /**
    * Returns false and sends nothing when there is no connected client. For example, ("meld",
    * json) sends "game.meld" with json under "cmdData", and a null commandData sends an empty
    * parameter object. When userActivity is true, the ping manager is reset after sending.
    */
   public boolean sendCommand(String commandName, String commandData, boolean userActivity){
      
      boolean retorno = false;
      
      if (smartFox != null && smartFox.isConnected()) {
         
         String commandIdentifier = "game." + commandName; 
         
         SFSObject sfsParam = new SFSObject();
         
         if (commandData != null){
            sfsParam.putUtfString("cmdData", commandData);
         }
         
         ExtensionRequest request = new ExtensionRequest(commandIdentifier, sfsParam, smartFox.getRoomManager().getRoomByName(currentRoomName));
         smartFox.send(request);
         
         retorno = true;
         
         if (userActivity){
            pingManager.reset();         
         }
         
      }
      
      return retorno;
   }
   
   public synchronized void clearCommandQueue(){
      commandQueue.clear();
   }
   /**
    * Removes and returns the oldest queued event, or null when the queue is empty.
    */
   public synchronized BaseEvent getCommandOnQueue(){
      if (commandQueue.isEmpty()){
         return null;
      }
      return commandQueue.remove(0);
   }
   public synchronized int getNumEventsOnQueue(){
      return commandQueue.size();
   }
   
   public boolean isConnected(){
      return smartFox != null?smartFox.isConnected():false;
   }
   
   public synchronized boolean isCommandOnQueue(){
      return !commandQueue.isEmpty();
   }

   public String getCurrentRoomName() {
      return currentRoomName;
   }

   public void setCurrentRoomName(String currentRoomName) {
      this.currentRoomName = currentRoomName;
   }
   
   public IServerConnectionCallBack getConnectionCallBack() {
      return connectionCallBack;
   }

   /**
    * Clears the command callback, so events meant for it are dropped until it is set again.
    */
   public void setConnectionCallBack(IServerConnectionCallBack connectionCallBack) {
      this.connectionCallBack = connectionCallBack;
      this.commandCallBack = null;
   }
   
   
   public IServerCommandCallBack getCommandCallBack() {
      return commandCallBack;
   }

   /**
    * Clears the connection callback, so login and connection-failure events are no longer
    * reported.
    */
   public void setCommandCallBack(IServerCommandCallBack commandCallBack) {
      this.commandCallBack = commandCallBack;
      this.connectionCallBack = null;
   }

   public void clearConnectionCallBack(){
      this.connectionCallBack = null;   
   }
   
   public void clearCommandCallBack(){
      this.commandCallBack = null;   
   }
   
   
   public void clearCallBacks(){
      this.connectionCallBack = null;
      this.commandCallBack = null;
   }
   
   @Override
   public void dispatch(BaseEvent event) throws SFSException {
      // Event types are compared to the client's type strings without regard to case. Types not
      // matched here, such as logout, fall through with no action.
      if (event.getType().equalsIgnoreCase("connection")) {
         // On success the login follows immediately. For user "u1" on platform "android", the
         // login name is "u1.android", sent to the fixed zone with the token and device details as
         // parameters.
         if (event.getArguments().get("success").equals(true)) {
            
            SFSObject sfsData = new SFSObject();
            sfsData.putUtfString("token", this.authToken);
            sfsData.putUtfString("gameName", this.gameName);
            sfsData.putUtfString("platformName", this.platform);
            sfsData.putUtfString("userId", this.login);
            sfsData.putUtfString("deviceType", "mobAndroid");
            sfsData.putUtfString("deviceClientVersion", this.versionName);
            
            
            String finalLogin = this.login + "." + this.platform;
            
            LoginRequest request = new LoginRequest(finalLogin, this.password, SMARTFOX_ZONE, sfsData);
            
            smartFox.send(request);
            
         } else{
            // A failed connection is reported only to the connection callback.
            if (connectionCallBack != null) {
               connectionCallBack.onConnectionFailed(event);   
            }
         }
      } else if (event.getType().equalsIgnoreCase("login")) {
         if (connectionCallBack != null) {
            connectionCallBack.onLogin(event);            
         }
      } else if (event.getType().equalsIgnoreCase("loginError")) {
         if (connectionCallBack != null) {
            connectionCallBack.onLoginError(event);
         }
      } else if (event.getType().equalsIgnoreCase("connectionLost")) {
         // A lost connection stops pinging and is reported to whichever callbacks are set.
         pingManager.stop();
         if (connectionCallBack != null) {
            connectionCallBack.onConnectionLost(event);
         }
         if (commandCallBack != null) {
            commandCallBack.onConnectionLost(event);
         }
      } else if (event.getType().equalsIgnoreCase("extensionResponse")) {
         String ext = (String) event.getArguments().get("cmd");
         // Config parameters are consumed here and are not passed to either callback.
         if (ext.equals("configParameters")){
            SFSObject cmdObj = (SFSObject) event.getArguments().get("params");
            String data = cmdObj.getUtfString("cmdData");
            configParameters(data);
         } else {
            if (commandsToBeQueued.contains(ext)){
               synchronized (this){
                  // The event is queued before the callback is told, so the callback can already
                  // poll it.
                  this.commandQueue.add(event);
               }
               if (commandCallBack != null) {
                  commandCallBack.onCommandReceivedOnQueue(event);
               }
            } else {
               // The "player" payload is parsed from JSON and loaded into the player profile
               // before the callbacks run, so they see the updated profile.
               if(ext.equals("player")){
                  SFSObject commandObj = (SFSObject)event.getArguments().get("params");
                  
                  String jsonCommand = commandObj.getUtfString("cmdData");    
                  PlayerData playerData = new PlayerData();
                  playerData = gson.fromJson(jsonCommand, PlayerData.class);
                  PlayerProfile.INSTANCE.loadFromPlayerData(context, playerData);

               } 
               if (connectionCallBack != null) {
                  connectionCallBack.onCommandReceived(event);
               }
               if (commandCallBack != null) {
                  commandCallBack.onCommandReceived(event);
               }
            }
         }   
      }
         
   }
   
   /**
    * A negative frequency leaves the ping settings unchanged, while zero is applied as 0 ms. For
    * example, 15 seconds becomes 15000 ms, and the ping timer is then reset.
    */
   private void configParameters(String jsonData){
      ConfigParametersData data = gson.fromJson(jsonData, ConfigParametersData.class);
      if (data.getPingFrequencyInSeconds() >= 0){
         Integer pingInMs = data.getPingFrequencyInSeconds() * 1000;
         pingManager.setPingTimeInMs(pingInMs);
         pingManager.reset();
      }
   }
   
}
