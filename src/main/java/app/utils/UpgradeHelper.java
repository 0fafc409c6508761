/*
 * Connects the app to UpgradeReminder. initUpgradeReminder configures it with the application, the
 * parsed current environment, the server app name, a numeric version code and a store link made
 * from a string resource plus the package name. checkForUpgrade runs the check with the
 * application's message callback, and showUpgradeDialog asks it to show its dialog on an activity
 * when needed.
 */
package app.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.mobile.reminder.Config;
import com.pelvivio.mobile.reminder.UpgradeReminder;

public abstract class UpgradeHelper
{
		public static void checkForUpgrade()
		{
				RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
				UpgradeReminder.getInstance().execute(app.getMessageCallback());
		}

		private static Config.Environment parseEnvironment(String value)
		{
				if(!TextUtils.isEmpty(value))
				{
						try
						{
								// Matching is exact and case-sensitive, so a differently cased
								// name also ends at PROD.
								return Config.Environment.valueOf(value);
						}
						catch (IllegalArgumentException e)
						{
								// unknown environment names fall back to PROD
						}
				}

				return Config.Environment.PROD;
		}

		private static String getVersionCode()
		{
				String versionName = "4.5.8";
				String[] versions = versionName.split("\\.");
				if(versions.length == 3)
				{
						// Packs the version as major×1,000,000 + minor×1,000 + patch, so 4.5.8
						// becomes 4005008.
						return String.valueOf(Integer.valueOf(versions[0]) * 1000000 + Integer.valueOf(versions[1]) * 1000 + Integer.valueOf(versions[2]));
				}
				else
				{
						// A name without exactly three parts is passed through unchanged.
						return versionName;
				}
		}

		public static void initUpgradeReminder()
		{
				String market = RunnerAndroidApplication.getInstance().getString(R.string.active_app_detail_page) + RunnerAndroidApplication.getInstance().getPackageName();
				UpgradeReminder.initialize(RunnerAndroidApplication.getInstance(),parseEnvironment(RunnerAndroidApplication.getAppConfig().getCurrentEnvironment().getName()) , RunnerAndroidApplication.getServerAppName(), getVersionCode(), market,false);
		}

		public static void showUpgradeDialog(Activity activity)
		{
				UpgradeReminder.getInstance().showUpgradeDialogIfNeed(activity);
		}
}
