package jaltadex.surveytogo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.android.AndroidSurvey;
import jaltadex.surveytogo.compatability.DotNetToJavaStringHelper;
import jaltadex.surveytogo.compatability.XMLConvert;
import jaltadex.surveytogo.execute_engine.QCUtils;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.Utils;
import jaltadex.surveytogo.managers.ServerLogManager;
import jaltadex.surveytogo.managers.SubjectLogManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean acquired = false;
		try {
			String logEntry = "";
			AndroidSurvey currSurvey;
			try {
				// make sure we've got a UILogic instance
				if ((UILogic.GetInstance() == null) || (UILogic.GetInstance().mLastSavedCurrTime == null)) {
					return;
				}
				Date newTime = new Date();
				// Wall clock minus uptime stays constant while the clock runs normally, so its
				// change since the last save is the size of a manual jump. Setting the clock 5
				// minutes ahead adds 300000 ms.
				long spanBetweenSystemTimerAndRealTimeClock = Math.abs((System.currentTimeMillis() - SystemClock
						.elapsedRealtime()) - UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiff);
				// if we've got more than 2 minutes span between the "fake
				// timer" and the real timer (diff between the current real time and the last saved one) - log it
				long differenceInMinutes = 
						TimeUnit.MINUTES.convert(spanBetweenSystemTimerAndRealTimeClock, TimeUnit.MILLISECONDS);
				
				// nothing to log when neither the clock nor the time zone changed
				if (differenceInMinutes <= 2
						&& (UILogic.GetInstance().mLastSavedCurrTimeZoneMinutes == UILogic.GetTimeZone(newTime))) {
					return;
				}
				// acquire the semaphore to notify that we're doing the job
				UILogic.GetInstance().mTimeChangeTimerSyncer.acquire();
				acquired = true;
				// update the saved time difference
				UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiff = System.currentTimeMillis()	- SystemClock.elapsedRealtime();
				// format the log text
				String action = DotNetToJavaStringHelper.stringsEqual(
						intent.getAction(), Intent.ACTION_TIME_CHANGED) ? "Time" : "Time Zone";
				logEntry = String
						.format("Device %3$s has changed. New Time: %1$s, TimeZone offset: %2$s, Old Time, %4$s, Old TimeZone offset %5$s. Total Offset[%6$s]",
								newTime, UILogic.GetTimeZone(newTime), action,
								UILogic.GetInstance().mLastSavedCurrTime != null ? UILogic
										.GetInstance().mLastSavedCurrTime.toString() : "",
								UILogic.GetInstance().mLastSavedCurrTimeZoneMinutes != -1 ? UILogic
										.GetInstance().mLastSavedCurrTimeZoneMinutes : "",
								Utils.TimeSpanFromMilliSeconds(spanBetweenSystemTimerAndRealTimeClock));
				SubjectLogManager logMgr = SubjectLogManager.GetInstance();						
				currSurvey = UILogic.GetInstance().GetCurrSurvey();
				if (currSurvey == null){
					// no current survey, no need to continue
					return;
				}
				boolean clockChangeFlagged = false;
				Subject subject = currSurvey.getCurrentSubject();
				if (subject != null){
					logMgr.AddLog(SubjectLogManager.eSubjectLogAction.TimeChanged, currSurvey, subject, logEntry);
					clockChangeFlagged = QCUtils.FlagByClockChange(logEntry,
							currSurvey);
					subject.setClockChangedMidRun(true);
				}
				// check if already flagged
				if (clockChangeFlagged) {
					// we've been flagged already!
					return;
				}
			} catch (Exception ex) {
				ServerLogManager.GetInstance().AddServerLog("TimeChangedReceiver error " + Utils.GetException(ex));
				return;
			}
			// android emulator messages
			try {
				// Reached only when nothing threw and the subject was not flagged. currSurvey is
				// always assigned here because every other path has returned.
				currSurvey.DoEmulatorMessage(logEntry);
			} catch (Exception ex) {
				// DO NOTHING - just for the emulator message
			}
		} finally {
			// finally - reset the parsers, release the semaphore if acquired, and update the time and time zone minutes
			XMLConvert.RecreateFormatters();
			// Runs on every exit, early returns included, so the saved time and zone always follow
			// the latest broadcast.
			if (UILogic.GetInstance() != null) {
				if (acquired) {
					UILogic.GetInstance().mTimeChangeTimerSyncer.release();
				}
				UILogic.GetInstance().mLastSavedCurrTime = new Date();
				UILogic.GetInstance().mLastSavedCurrTimeZoneMinutes = UILogic.GetTimeZone(UILogic
						.GetInstance().mLastSavedCurrTime);
			}

		}

	}

}
