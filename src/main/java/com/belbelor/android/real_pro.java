/*
 * Implements interface_pro by forwarding each call, with its arguments, to static helpers for sync
 * service, alarm, notes and sync settings, keeping no state.
 */
package com.belbelor.android;

import com.belbelor.interface_pro;

class real_pro implements interface_pro {
@Override public void StartTSyncService() {	alarm_receiver_base.StartTSyncService(); }
@Override public void SetupAlarm(int in_sec) {	alarm_receiver_base.SetupAlarm(in_sec); }
@Override public int NotesCnt() { return(settings_notes.NotesCnt()); }
@Override public void InitNotes() { notes.init(); }
@Override public boolean PrepNotes() { return(notes.PrepWildcard()); }
@Override public void DispNotes() { notes.DispWildcard(); }
@Override public int get_typeNotes() { return(util_notes.get_type()); }
@Override public void Upd_TSync() { settings_tsync.UpdateTSync(); }
@Override public void DispTSync() { settings_tsync.DispTSync(); }
}
