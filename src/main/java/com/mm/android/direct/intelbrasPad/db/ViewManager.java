/*
 * Stores FavoriteView objects in the view table (id, name, viewtype, windowcount) through one
 * lazily created shared instance, and removes the matching viewchannel rows through
 * ViewChannelManager whenever views are deleted. Except for the name check, every database method
 * locks on the DBHelper instance that ViewChannelManager also uses. Because that lock is
 * reentrant, a view row and its channel rows are removed under a single hold of it. Reads swallow
 * exceptions and return what they have, while the writes let SQL exceptions propagate.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ViewManager {
    private static ViewManager mViewManager;
    
    public synchronized static ViewManager instance(){
        if (mViewManager == null) {
            mViewManager = new ViewManager();
        }
        return mViewManager;
    }
    
    /**
     * If several rows matched, the loop would leave the last one; returns null when nothing
     * matches or the query throws.
     */
    public FavoriteView getViewById(int id){
        synchronized(DBHelper.instance()) {
            FavoriteView view = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery("SELECT * FROM view where id = ?", new String[] {String.valueOf(id)});
                while (cursor.moveToNext()) {
                    view = new FavoriteView();
                    // Columns are read by name, so their order in the table is irrelevant.
                    view.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    view.setName(cursor.getString(cursor.getColumnIndex("name")));
                    view.setViewType(cursor.getInt(cursor.getColumnIndex("viewtype")));
                    view.setWinowdCount(cursor.getInt(cursor.getColumnIndex("windowcount")));
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return view;
        }
    }
    
    /**
     * Returns every view of that type, possibly partial if the cursor fails midway.
     */
    public List<FavoriteView> getViewsByType(int type) {
        synchronized(DBHelper.instance()) {
            List<FavoriteView> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery("SELECT * FROM view where viewtype = ?", new String[] {String.valueOf(type)});
                while (cursor.moveToNext()) {
                    FavoriteView view = new FavoriteView();
                    view.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    view.setName(cursor.getString(cursor.getColumnIndex("name")));
                    view.setViewType(cursor.getInt(cursor.getColumnIndex("viewtype")));
                    view.setWinowdCount(cursor.getInt(cursor.getColumnIndex("windowcount")));
                    list.add(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    public List<FavoriteView> getAllViews() {
        synchronized(DBHelper.instance()) {
            List<FavoriteView> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                // No placeholders, so no selection arguments are passed.
                cursor = DBHelper.instance().getDatabase().rawQuery("SELECT * FROM view", null);
                while (cursor.moveToNext()) {
                    FavoriteView view = new FavoriteView();
                    view.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    view.setName(cursor.getString(cursor.getColumnIndex("name")));
                    view.setViewType(cursor.getInt(cursor.getColumnIndex("viewtype")));
                    view.setWinowdCount(cursor.getInt(cursor.getColumnIndex("windowcount")));
                    list.add(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * id is not supplied. The method returns true whenever execSQL returns, so a failed insert
     * shows up as an SQLException, never as false.
     */
    public boolean addView(FavoriteView view) {
        synchronized (DBHelper.instance()) {
            String sql = "INSERT INTO view (%s,%s,%s) "
                    + "VALUES(?,?,?)";
            sql = String.format(sql, "name",
                    "viewtype", "windowcount");
            DBHelper.instance().getDatabase().execSQL(sql, new Object[] {
                    view.getName(), view.getViewType(), view.getWinowdCount()});
            return true;
        }
    }
    
    /**
     * Matches on view.getId(), so the object must carry an id read from the table; an id that
     * matches no row updates nothing and still returns true.
     */
    public boolean updateView(FavoriteView view){
        synchronized (DBHelper.instance()) {
            String sql = "UPDATE view SET %s=?, %s=?, %s=? where %s=?";
            sql = String.format(sql, "name",
                    "viewtype", "windowcount", "id");
            DBHelper.instance().getDatabase().execSQL(sql, new Object[] {
                    view.getName(), view.getViewType(), view.getWinowdCount(), view.getId()});
            return true;
        }
    }
    
    /**
     * The view row is deleted first, then its channel rows; both happen while this lock is held.
     */
    public boolean delViewById(int id) {
        synchronized(DBHelper.instance()) {
            String sql = "DELETE FROM %s where %s=?";
            sql = String.format(sql, "view", "id");
            DBHelper.instance().getDatabase().execSQL(sql, new String[]{String.valueOf(id)});
            // Reenters the same DBHelper lock already held here.
            ViewChannelManager.instance().deleteChannelsByViewid(id);
            return true;
        }
    }
    
    /**
     * Scans views of type 1 or 2 and deletes each one that has no channel rows. Returns true once
     * the scan finishes, false if anything throws along the way.
     */
    public boolean delEmptyView() {
        synchronized(DBHelper.instance()) {
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery("SELECT id FROM view where viewtype = 1 or viewtype = 2", null);
                while (cursor.moveToNext()) {
                    // Index 0 is id, the only selected column.
                    int id = cursor.getInt(0);
                    List<ViewChannel> chanList = ViewChannelManager.instance().getChannelsByViewId(id);
                    // getChannelsByViewId also returns an empty list when its own query fails, and
                    // that case deletes the view too.
                    if (chanList.size() == 0) {
                        delViewById(id);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }

    /**
     * The views are listed before the delete because their ids can no longer be queried once the
     * rows are gone; their channel rows are removed afterwards.
     */
    public boolean delViewByType(int type) {
        synchronized(DBHelper.instance()) {
            List<FavoriteView> allViews = getViewsByType(type);
            String sql = "DELETE FROM %s where %s=?";
            sql = String.format(sql, "view",
                    "viewtype");
            DBHelper.instance().getDatabase().execSQL(sql, new String[]{String.valueOf(type)});
            
            for (FavoriteView view : allViews) {
                ViewChannelManager.instance().deleteChannelsByViewid(view.getId());
            }
            return true;
        }
    }

    /**
     * Returns true only when no view already has this exact name under the same type; the same
     * name under another type still counts as valid. Runs without the DBHelper lock and with no
     * exception handling.
     */
    public boolean volidateGroupName(String name, int viewType) {
        boolean vaild = true;
        String sql = "SELECT id FROM view WHERE name = ? and viewType = ?";
        Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] {name, String.valueOf(viewType)});
        // Any matching row, whatever its count, marks the name as taken.
        if (cursor.getCount() > 0) {
            vaild = false;
        }
        cursor.close();
        return vaild;
    }
}
