package com.obmenia.ligier;

import com.obmenia.ligier.db.DBHelper;
import com.j256.ormlite.android.apptools.OrmLiteBaseListActivity;

/**
 * Base of the app's list screens; getHelper() answers the app's DBHelper.
 */
public class ObmeniaListActivity extends OrmLiteBaseListActivity<DBHelper> {
}
