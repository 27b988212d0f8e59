/*
 * Checks the app's database through its singleton manager on the Robolectric application. setUp
 * initialises the manager with the test application before asking it for the database, and each
 * test then writes through one DAO and reads the rows back. The first test covers installed-app
 * rows: replacement by package, the delete flag, and the game-id lookups. The second covers
 * firmware checksums and version records.
 */
package com.melvivan.utman.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.db.entity.FwInfo;
import com.melvivan.utman.db.entity.FwVersionWeakRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HjDbManagerTest {

    private HjDb db;

    @Before
    public void setUp() {
        // init has to run before db(), because each test works only on the database that db()
        // returns after init.
        HjDbManager.get().init(RuntimeEnvironment.getApplication());
        db = HjDbManager.get().db();
    }

    @Test
    public void appsAreStoredReplacedAndHidden() {
        AppInfo game = app("com.example.game", "Game", 7);
        AppInfo other = app("com.example.other", "Other", 8);
        db.appInfoDao().addApp(game, other);

        // The same package again replaces the row.
        game.setAppLabel("Game 2");
        db.appInfoDao().addApp(Collections.singletonList(game));
        other.setDelete(true);
        db.appInfoDao().updateAppInfo(other);

        // The count is two, not three, because re-adding "com.example.game" replaced its row.
        // getAllAppInfo still counts the row flagged as deleted, while getNotDeleteAppInfo leaves
        // it out.
        assertEquals(2, db.appInfoDao().getAllAppInfo().size());
        List<AppInfo> shown = db.appInfoDao().getNotDeleteAppInfo();
        assertEquals(1, shown.size());
        assertEquals("Game 2", shown.get(0).getAppLabel());
        assertEquals(Collections.singletonList("Game 2"), db.appInfoDao().getGameNameById(7));
        assertEquals(8, db.appInfoDao().getGameIdByPkgName("com.example.other"));
        // A package with no row is expected to give 0, not null.
        assertEquals(0, db.appInfoDao().getGameIdByPkgName("com.example.none"));
    }

    @Test
    public void firmwareRecordsAreStoredAndFound() {
        FwInfo info = new FwInfo(3, FwInfo.TYPE_CHIP559, "1.2.3");
        info.setMd5Checksum("abc123");
        db.accessFwInfo().insert(info);
        // A checksum is found only when id, type and version all match. The same id and version
        // with TYPE_NORMAL is expected to give null.
        assertEquals("abc123", db.accessFwInfo().getMd5Checksum(3, FwInfo.TYPE_CHIP559, "1.2.3"));
        assertNull(db.accessFwInfo().getMd5Checksum(3, FwInfo.TYPE_NORMAL, "1.2.3"));

        FwVersionWeakRecord record = new FwVersionWeakRecord();
        record.setId(1);
        record.setDevice("K3");
        record.setVersion("1.2.3");
        db.fwDao().insert(record);
        // The one record is found both by device alone and by version plus device.
        assertEquals(1, db.fwDao().getRecord("K3").size());
        assertEquals("K3", db.fwDao().getRecord("1.2.3", "K3").get(0).getDevice());
    }

    /**
     * The delete flag is left at its default, which the first test expects to count as shown until
     * updateAppInfo sets it.
     */
    private static AppInfo app(String pkg, String label, int gameId) {
        AppInfo info = new AppInfo();
        info.setPkgName(pkg);
        info.setAppLabel(label);
        info.setGameId(gameId);
        return info;
    }
}
