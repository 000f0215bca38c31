/*
 * Abstract base for a record that holds status text and active and stale flags, and broadcasts
 * record events to its clients. Clients are either realtime or snapshot clients, and isSnapshot()
 * decides which kind may be registered. Each indicate method sends one of the RecordImplCmd
 * objects built in initializeCommands through the shared ClientNotifier. A separate single event
 * client slot is kept apart from that notifier list.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.SnapRecordClient;
import com.selnono.sfc.util.EntitlementData;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;

public abstract class RecordImpl implements RTRecord
{
   /**
    * Status text, shown as "Not initialized" until setText or indicateInfo(String) replaces it.
    */
   protected String  _text;
   protected boolean _active;
   protected boolean _stale;

   /**
    * A single slot, separate from the notifier's client list. setClient replaces it and
    * unsetClient clears it.
    */
   protected RecordImplClient _eventClient;
   protected EntitlementData  _entitlement;
   protected ClientNotifier   _notifier;

   protected ClientNotifierCmd _correctionTickCmd;
   protected ClientNotifierCmd _closeTickCmd;
   protected ClientNotifierCmd _tickCmd;
   protected ClientNotifierCmd _updateCompleteCmd;
   protected ClientNotifierCmd _recResyncCmd;
   protected ClientNotifierCmd _recResyncCompleteCmd;
   protected ClientNotifierCmd _recSyncCmd;
   protected ClientNotifierCmd _recInfoCmd;
   protected ClientNotifierCmd _recStaleCmd;
   protected ClientNotifierCmd _recNotStaleCmd;
   protected ClientNotifierCmd _recInactiveCmd;
   protected ClientNotifierCmd _entitlementCmd;

   /**
    * Event codes that RecordImplCmd switches on. EntitlementCmd has no case there, so a command
    * built with it does nothing when executed.
    */
   public static final short SyncCmd            = 0;
   public static final short ResyncCmd          = 1;
   public static final short ResyncCompleteCmd  = 2;
   public static final short UpdateTickCmd      = 3;
   public static final short CloseTickCmd       = 4;
   public static final short CorrectionTickCmd  = 5;
   public static final short UpdateCompleteCmd  = 6;
   public static final short StaleCmd           = 7;
   public static final short NotStaleCmd        = 8;
   public static final short InactiveCmd        = 9;
   public static final short InfoCmd            = 10;
   public static final short EntitlementCmd     = 11;

   public abstract RTRecordServiceImplEx serviceEx();

   /**
    * initializeCommands runs first, so the notifier exists before any client is added. A new
    * record starts stale but active.
    */
   public RecordImpl() {
      initializeCommands();
      _text = "Not initialized";
      _stale = true;
      _active = true;
   }

   /**
    * Realtime clients are accepted only when the record is not a snapshot. Otherwise an
    * InvalidStreamTypeException is thrown.
    */
   public synchronized void addClient(RTRecordClient c) {
      if (isSnapshot() == true) {
         throw new InvalidStreamTypeException("Cannot add realtime record client while operating in snapshot mode");
      }
      _notifier.addClient(c);
   }

   public void dropClient(RTRecordClient c) {
      if (isSnapshot() == true) {
         throw new InvalidStreamTypeException("Cannot drop realtime record client while operating in snapshot mode");
      }
      _notifier.dropClient(c);
   }

   public synchronized boolean hasClient(RTRecordClient c) {
      if (isSnapshot() == true) {
         throw new InvalidStreamTypeException("Cannot check realtime record client while operating in snapshot mode");
      }
      return _notifier.hasClient(c);
   }

   /**
    * The snapshot-client overloads mirror the realtime ones, with the mode check reversed.
    */
   public synchronized void addClient(SnapRecordClient c) {
      if (isSnapshot() == false) {
         throw new InvalidStreamTypeException("Cannot add snapshot record client while operating in realtime mode");
      }
      _notifier.addClient(c);
   }

   public void dropClient(SnapRecordClient c) {
      if (isSnapshot() == false) {
         throw new InvalidStreamTypeException("Cannot drop snapshot record client while operating in realtime mode");
      }
      _notifier.dropClient(c);
   }

   public synchronized boolean hasClient(SnapRecordClient c) {
      if (isSnapshot() == false) {
         throw new InvalidStreamTypeException("Cannot check snapshot record client while operating in realtime mode");
      }
      return _notifier.hasClient(c);
   }

   /**
    * Counts every client the notifier holds, of either kind.
    */
   public int clients() {
      return _notifier.count();
   }

   public synchronized boolean hasEventClient() {
      return (_eventClient != null);
   }

   public synchronized void setClient(RecordImplClient client) {
      _eventClient = client;
   }

   public synchronized void unsetClient() {
     _eventClient = null;
   }

   /**
    * Each indicate method broadcasts while holding this record's lock, so the notifications are
    * serialized with the other synchronized state changes.
    */
   public synchronized void indicateResync() {
      _notifier.notifyClients(_recResyncCmd);
   }

   public synchronized void indicateResyncComplete() {
      _notifier.notifyClients(_recResyncCompleteCmd);
   }

   public synchronized void indicateSync() {
      _notifier.notifyClients(_recSyncCmd);
   }

   public synchronized void indicateInactive() {
      _notifier.notifyClients(_recInactiveCmd);
   }

   public synchronized void indicateStale() {
      _notifier.notifyClients(_recStaleCmd);
   }

   public synchronized void indicateNotStale() {
      _notifier.notifyClients(_recNotStaleCmd);
   }

   public synchronized void indicateInfo() {
      _notifier.notifyClients(_recInfoCmd);
   }

   public synchronized void indicateUpdateTick() {
      _notifier.notifyClients(_tickCmd);
   }

   public synchronized void indicateUpdateComplete() {
      _notifier.notifyClients(_updateCompleteCmd);
   }

   public synchronized void indicateCloseTick() {
      _notifier.notifyClients(_closeTickCmd);
   }

   public synchronized void indicateCorrectionTick() {
      _notifier.notifyClients(_correctionTickCmd);
   }

   /**
    * Both indicateEntitlementData and indicateInactiveRecover do nothing in this class, and no
    * client is notified.
    */
   public synchronized void indicateEntitlementData() {
   }

   public synchronized void indicateInactiveRecover(String inactiveText) {
   }

   /**
    * Builds the notifier and one reusable command per event code, each bound to this record. It is
    * called from the constructor, so an override runs before subclass field initializers.
    */
   protected void initializeCommands() {

      _notifier = new ClientNotifier();
      _updateCompleteCmd = new RecordImplCmd(this, UpdateCompleteCmd);
      _tickCmd = new RecordImplCmd(this, UpdateTickCmd);
      _correctionTickCmd = new RecordImplCmd(this, CorrectionTickCmd);
      _closeTickCmd = new RecordImplCmd(this, CloseTickCmd);
      _recResyncCmd = new RecordImplCmd(this, ResyncCmd);
      _recResyncCompleteCmd = new RecordImplCmd(this, ResyncCompleteCmd);
      _recSyncCmd = new RecordImplCmd(this, SyncCmd);
      _recInfoCmd = new RecordImplCmd(this, InfoCmd);
      _recStaleCmd = new RecordImplCmd(this, StaleCmd);
      _recNotStaleCmd = new RecordImplCmd(this, NotStaleCmd);
      _recInactiveCmd = new RecordImplCmd(this, InactiveCmd);
      _entitlementCmd = new RecordImplCmd(this, EntitlementCmd);

      return;
   }

   public synchronized void setText(String text) {
       _text = text;
   }

   public synchronized String text() {
       return _text;
   }

   public synchronized boolean stale() {
      return _stale;
   }

   public synchronized boolean active() {
      return _active;
   }

   /**
    * Marks the record both inactive and stale without notifying anyone. indicateInactive sends the
    * event separately.
    */
   public synchronized void setInactive() {
      _stale  = true;
      _active = false;
   }

   public synchronized void setStale(boolean stale) {
      _stale  = stale;
   }

   public EntitlementData entitlementData() {
      return _entitlement;
   }

   public void setEntitlementData(EntitlementData entitlement) {
      _entitlement = entitlement;
   }

   /**
    * The text is set before the notification, so a client that reads text() in processRecordInfo
    * sees the new value. The nested synchronized setText re-enters the same lock.
    */
   public synchronized void indicateInfo(String text) {
      setText(text);
      _notifier.notifyClients(_recInfoCmd);
   }
}
