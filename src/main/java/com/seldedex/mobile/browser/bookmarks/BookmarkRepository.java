/*
 * Keeps a bookmark tree in the SQLite table "bookmark" and mirrors it in memory. Rows are linked
 * by next_node_id into a chain that starts at the root row (node_id 0) and ends at the row whose
 * next_node_id is 0; type 1 marks a folder. Each insert, move or delete runs in one transaction:
 * it writes the row, relinks its neighbours in the chain, and then reloadBookmarkMap() rebuilds
 * nodeMap, topLevelNodes and folders from all rows. The database handle and helper are static and
 * reopened on demand, and the constructor loads the table and then imports the legacy
 * bookmarks.dat file once.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.seldedex.android.support.logging.FileUtils;
import com.seldedex.mobile.browser.history.BookmarkDatabaseHelper;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.util.BrowserUtils.LegacyBookmarkComparator;
import com.seldedex.mobile.browser.utl.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkRepository {
    private static final String TAG = BookmarkRepository.class.getSimpleName();

    private static Context appContext;    

    private static BookmarkDatabaseHelper dbHelper;
    
    /**
     * Static, so the instance and the static row helpers share one handle; ensureDatabaseOpen()
     * reopens it when it is null or closed.
     */
    private static SQLiteDatabase database;
    /**
     * Rebuilt by processBookmarks(): every node whose parent is 0, except the root itself.
     */
    final List<BookmarkNode> topLevelNodes;	
    /**
     * After processBookmarks() this holds only top-level folders; nested folders are reachable
     * only through their parent's children.
     */
    final List<BookmarkFolder> folders;
    /**
     * Keyed by node_id. A LinkedHashMap keeps insertion order, so iteration follows the order the
     * query returned the rows, not the next_node_id chain.
     */
    private final Map<Integer, BookmarkNode> nodeMap;
    private static BookmarkRepository instance;
    
    /**
     * Creates the single instance on the first call, holding the class lock so two first calls
     * can't both construct one; the context passed on later calls is ignored.
     */
    public static synchronized BookmarkRepository getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkRepository(context.getApplicationContext());
        }
        return instance;
    }
    
    private BookmarkRepository(Context context) {
    	topLevelNodes = new LinkedList<BookmarkNode>();
    	folders = new ArrayList<BookmarkFolder>();
    	nodeMap = new LinkedHashMap<Integer, BookmarkNode>();
        appContext = context;
        dbHelper = BookmarkDatabaseHelper.getInstance(appContext);
        database = dbHelper.getWritableDatabase();
        // The map is filled before migration; each legacy entry is then added through the normal
        // insert path, which reloads the map again.
        reloadBookmarkMap();
        migrateLegacyBookmarks();
    }
    
    
    
 /*******************************************************************************
 *                                         
 *  										   
 *                <<<<  Bookmark Folder Helper Methods  >>>>
 ******************************************************************************/ 	
 	/* add Bookmark Folder */
	public final synchronized boolean addFolder(BookmarkFolder folder) {
		if (database == null || !database.isOpen())
			ensureDatabaseOpen();
		// Every row write below opens a nested transaction. Nothing is committed until this outer
		// one ends after setTransactionSuccessful(), so insert and relinking commit or roll back
		// together.
		database.beginTransaction();

		long insertId = -1;
		try {
			// A root link of 0 means no other node is chained after the root yet.
			int rootNextId = getRootFolder().nextNodeId;

			// The current tail is read before the insert because the new row also gets
			// next_node_id 0, and findNodeByNextId() returns a node only when exactly one row
			// matches.
			BookmarkNode bottom = findNodeByNextId(0);

			ContentValues values = new ContentValues();

			values.put("parent_node_id", folder.parentNodeId);
			values.put("type", 1);
			values.put("title", folder.title);
			values.put("next_node_id", 0);
			values.put("hidden", ((folder.hidden) ? 1 : 0));

			insertId = insertRow(values);

			if (insertId != -1) {
				// Example: with root→0 the root now points at the new row. With root→5→9→0 the
				// tail is 9, which becomes 9→new→0.
				if (rootNextId == 0) {
					updateRootNextNodeId((int) insertId);
				} else if (bottom != null) {
					updateNextNodeId(bottom.nodeId, (int) insertId);
				}

				// Folder and map are updated directly, though reloadBookmarkMap() replaces them
				// straight after with freshly read objects.
				folder.nodeId = (int) insertId;
				folders.add(folder);
				nodeMap.put((int) insertId, folder);
				reloadBookmarkMap();
				database.setTransactionSuccessful();
			}
		} finally {
			database.endTransaction();
		}

		return (insertId > -1);
	}
 	
 	/* find Bookmark Folder Id by Title and Type */
 	public final synchronized int findFolderId(String title) {
		int folderId = -1;		
		// get row id by title and type
		String[] args = new String[] { title, "1" };
    	// Type "1" restricts the match to folders.
    	String selection = "title=? AND type=?";
    	Cursor cursor = queryBookmarks(selection, args);
    	// Returns -1 both when no folder has this title and when more than one does.
    	if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
    		folderId = cursor.getInt(cursor.getColumnIndex("node_id"));
    	}
    	if (cursor != null)
    		cursor.close();
    	
		return folderId;    	
	}
	
	/* update Folder */
	public final synchronized boolean updateFolder(BookmarkFolder folder) {
		// Every folder column except folder_state is written, so a collapsed or expanded state
		// goes through updateFolderState(); url is not written.
		ContentValues values = new ContentValues();
		values.put("parent_node_id", folder.parentNodeId);
		values.put("type", 1);
		values.put("title", folder.title);
		values.put("next_node_id", folder.nextNodeId);
		values.put("hidden", ((folder.hidden) ? 1 : 0));
		
		// Matches by node_id only; 0 rows means no row has that id, and nothing in memory is
		// changed.
		int rows = updateRows(values, "node_id=?", new String[] {String.valueOf(folder.nodeId)});
		
        if (rows != 0) {
        	// indexOf uses the cached node from nodeMap. The list holds only top-level folders, so a
        	// nested folder gives -1 and is left to the reload.
        	int index = folders.indexOf(nodeMap.get(folder.nodeId));
        	// update folder list
        	if (index != -1)
        		folders.set(index, folder);
        	
        	nodeMap.put(folder.nodeId, folder);
        	// The reload builds new node objects, so the folder placed in the list above lasts
        	// only until this call.
        	reloadBookmarkMap();			
        }		
		
		return (rows > 0);
	}	
	
	
	/* update Bookmark Folder State */
	public final synchronized boolean updateFolderState(BookmarkFolder folder) {
		ContentValues values = new ContentValues();
		// Only folder_state is written, and no reload follows.
		values.put("folder_state", folder.folderState);
		
		int rows = updateRows(values, "node_id=?", new String[] {String.valueOf(folder.nodeId)});
		
        if (rows != 0) {
        	// The folder list is not rebuilt here, so the passed object replaces the cached one in
        	// place. A nested folder is not in the list, which holds only top-level folders.
        	int index = folders.indexOf(nodeMap.get(folder.nodeId));
        	// update folder list
        	if (index != -1)
        		folders.set(index, folder);
        	
        	nodeMap.put(folder.nodeId, folder);
        }		
		
		return (rows > 0);
	}	
	
	/* remove Folder */
	public final synchronized boolean removeFolder(BookmarkFolder folder) {
		boolean rval = false;
		
		if (database == null || !database.isOpen())
			ensureDatabaseOpen();
		database.beginTransaction();
		
		try {
			// The type is captured so the delete below matches both type and id.
			int nodeType = folder.type;
			Integer nextNodeId = folder.nextNodeId;
        	
			/* check if there is any node before this folder */
        	if (nextNodeId == 0) {
        		// Here the folder is the tail, so its predecessor becomes the new tail.
        		BookmarkNode before = findNodeByNextId(folder.nodeId);        		
   				if (before != null)
   		        	updateNextNodeId(before.nodeId, 0);        		
        	} else {
        		// A folder with a nonzero link may still have its children chained right after it;
        		// that decides how far the predecessor must skip.
        		List<BookmarkNode> children = getChildNodes(folder);
        		BookmarkNode precedingNode = findNodeByNextId(folder.nodeId);
        		/* check if folder is empty */
        		if (children.size() == 0) {
        			// Empty folder: the predecessor simply takes over the folder's own link.
        			if (precedingNode != null)
        				updateNextNodeId(precedingNode.nodeId, nextNodeId);        			
        		} else {	
        			// Example: chain 3→7→8→9→12, where 7 is the folder, 8 and 9 are its children
        			// and 12 lies outside it. findPrecedingNodeId() returns 12, so 3 is relinked
        			// to 12, skipping the folder and its children together.
        			Integer precedingNodeId = findPrecedingNodeId(folder);
        			if (precedingNodeId != null && precedingNode != null)
        				updateNextNodeId(precedingNode.nodeId, precedingNodeId);        				
        		}
        	}
			
			folder.nextNodeId = null;
        	// The folder's link is cleared to NULL before its row goes.
        	updateNextNodeId(folder.nodeId, folder.nextNodeId);
        	// Only the folder row is deleted; its child rows stay in the table.
        	int rowsDeleted = deleteRows("type=? AND node_id=?", new String[] {String.valueOf(nodeType), String.valueOf(folder.nodeId)});
			if (rowsDeleted > 0) {
				// Both caches are emptied so the reload starts from nothing.
				folders.clear();
				nodeMap.clear();
		    	reloadBookmarkMap();                
				database.setTransactionSuccessful();
				rval = true;				
			}			
		} finally {
			database.endTransaction();
		}	
		
		return rval;
	}	
	
	/* remove all read-only config Bookmarks */
	public final synchronized void removeReadOnlyConfigBookmarks() {
		List<BookmarkNode> bookmarks = new ArrayList<BookmarkNode>();
		// A copy of every node, folder children included, is iterated because removeBookmark()
		// reloads the map during the loop; each node is removed as the table holds it now.
		bookmarks.addAll(nodeMap.values());
		for (BookmarkNode bookmark : bookmarks) {
			// Only Bookmark nodes are removed; config folders are left.
			if (bookmark.isReadOnlyConfig() && bookmark instanceof Bookmark) {
				removeBookmark((Bookmark) findNodeById(bookmark.nodeId));
			}			
		}
	}
	
	/* remove all config Bookmarks */
	public final synchronized void removeConfigBookmarks() {
		List<BookmarkNode> bookmarks = new ArrayList<BookmarkNode>();
		// Same copy-then-reread pattern as removeReadOnlyConfigBookmarks(), selecting nodes by
		// isFromConfig() instead.
		bookmarks.addAll(nodeMap.values());
		for (BookmarkNode bookmark : bookmarks) {
			if (bookmark.isFromConfig() && bookmark instanceof Bookmark) {				
				removeBookmark((Bookmark) findNodeById(bookmark.nodeId));
			}			
		}		
	}	

	
 /*******************************************************************************
 *                                         
 *  										   
 *                <<<<  Bookmark Helper Methods  >>>>
 ******************************************************************************/		
	/* add Bookmark */
	public final synchronized boolean addBookmark(Bookmark bookmark) {		
		// Always appends at root level: insertRootBookmark() writes parent 0 whatever parentNodeId
		// the argument carries.
		return insertRootBookmark(bookmark);
	}
	
	/* insert Bookmark */
	public final synchronized boolean insertBookmark(Bookmark bookmark) {		
		if (database == null || !database.isOpen())
			ensureDatabaseOpen();
		
		database.beginTransaction();
        long insertId = -1;
		try {
			/* find top level node preceding */
			Integer idBefore = findPrecedingNodeId(bookmark);
			// idBefore is the node just after the parent's children in the chain, and before is
			// the row that links to it, i.e. the parent's last chained child. A null idBefore is
			// bound as the string "null".
			BookmarkNode before = findNodeByNextId(idBefore);
	        // The tail is read before the insert, since the new row is written with next_node_id 0
	        // as well.
	        BookmarkNode afterNode = findNodeByNextId(0);
	        
			/* insert bookmark */ 
	        ContentValues values = new ContentValues();
	        
	        values.put("parent_node_id", bookmark.parentNodeId);
	        values.put("type", bookmark.type);
	        values.put("title", bookmark.title);
	        // Written as 0 first; the real link is set below once the row id is known.
	        values.put("next_node_id", 0);
	        values.put("url", bookmark.url);

			insertId = insertRow(values);

			if (insertId != -1) {
				/* link the inserted row into the node chain */
		        if (before == null) {
		        	// No child links out of the parent, so the parent itself is the insertion
		        	// point.
		        	BookmarkNode parent = findNodeById(bookmark.parentNodeId);
		        	int nextNodeId = parent.nextNodeId;
		        	// The parent is the tail, so the new row is appended after the tail found
		        	// above.
		        	if (nextNodeId == 0) {
			        	if (afterNode != null)
			        		updateNextNodeId(afterNode.nodeId, (int) insertId);
		        	} else {
		        		// Example: parent 4→10 and new row 15 give 4→15→10.
		        		updateNextNodeId(parent.nodeId, (int) insertId);
		        		updateNextNodeId((int) insertId, nextNodeId);
		        	}        					 	
		        	
				} else {
					// Example: last child 6→11 and new row 15 give 6→15→11.
					int nextNodeId = before.nextNodeId;
					updateNextNodeId(before.nodeId, (int) insertId);
					updateNextNodeId((int) insertId, nextNodeId);
				}
														
		        bookmark.nodeId = (int) insertId;
		        nodeMap.put((int) insertId, bookmark);
		    	reloadBookmarkMap();                
				database.setTransactionSuccessful();
			} 		
        } finally {
			database.endTransaction();
	    }

        return (insertId >= 0) ? true : false;	
	}
	
	public final synchronized boolean updateBookmark(Bookmark bookmark) {
		boolean rval = false;
		if (database == null || !database.isOpen())
			ensureDatabaseOpen();
		
		database.beginTransaction();
		try {
			/* get bookmark to be moved/updated */
			BookmarkNode sel = findNodeById(bookmark.nodeId);
	        // Set by updateRows(); 0 means no row had this node_id.
	        int rowsAffected = 0;
			
			// By default the caller's link is written; a move to another parent may replace it
			// below.
			Integer nextNodeId = bookmark.nextNodeId;
			/* check if parentNodeId is the same to distinguish between just re-ordering vs moving */
			if (!sel.parentNodeId.equals(bookmark.parentNodeId)) {
				// The bookmark's current predecessor in the chain.
				BookmarkNode before = findNodeByNextId(bookmark.nodeId);
				Integer idBefore = findPrecedingNodeId(bookmark);
				// The last chained child of the new parent, or the new parent itself when none is
				// found.
				BookmarkNode high = findNodeByNextId(idBefore);
				if (high == null)
		        	high = findNodeById(bookmark.parentNodeId);
		        
		        // Example: bookmark 20 in 5→20→21 moves into a folder whose child 31 links to 40.
		        // The passed nextNodeId (21) gives 5→21, nextNodeId becomes 40, 31 links to 20,
		        // and row 20 gets 40, so 31→20→40.
		        if (high != null && before != null) {
		        	// If the two nodes are equal the bookmark already sits at the insertion point,
		        	// so no neighbour is relinked.
		        	if (!before.equals(high)) {		        		
		        		/* the bookmark is about to be moved, update the top node to reflect this */
		        		updateNextNodeId(before.nodeId, bookmark.nextNodeId);
		        		nextNodeId = high.nextNodeId;
		        		updateNextNodeId(high.nodeId, bookmark.nodeId);		        		
		        	} else {
		        		/* this bookmark is likely being re-ordered within its parent */
		        		nextNodeId = bookmark.nextNodeId;
		        	}
		        	
		        }	        		        
			}

			/* now do the actual bookmark update */ 
	        ContentValues values = new ContentValues();
	        
	        values.put("parent_node_id", bookmark.parentNodeId);
	        values.put("type", bookmark.type);
	        values.put("title", bookmark.title);
			// When a move found no link point, the row keeps its own link, so the chain stays whole.
			if (!sel.parentNodeId.equals(bookmark.parentNodeId)) {
		        // Moved rows take the link computed above.
		        values.put("next_node_id", nextNodeId);
			} else {
		        // Same parent: the caller's link is trusted as given, which is how reordering
		        // within a folder is expressed.
		        values.put("next_node_id", bookmark.nextNodeId);
			}
	        values.put("url", bookmark.url);

        	// With 0 rows the transaction is not marked successful, so any relinking done above is
        	// rolled back too.
        	rowsAffected = updateRows(values, "node_id=?", new String[] {String.valueOf(bookmark.nodeId)});
	        
        	if (rowsAffected != 0) {
        		nodeMap.put(bookmark.nodeId, bookmark);
		    	reloadBookmarkMap();                
				rval = true;
				database.setTransactionSuccessful();
			}
		} finally {
			database.endTransaction();
		}
		return (rval);
	}	
	
	public final synchronized boolean removeBookmark(Bookmark bookmark) {
		boolean rval = false;
		int nodeType = bookmark.type;
		
		if (database == null || !database.isOpen())
			ensureDatabaseOpen();
		database.beginTransaction();
		
		try {
			Integer nextNodeId = bookmark.nextNodeId;
			// A null link, as written by an earlier removal, skips relinking and only the delete
			// runs.
			if (nextNodeId != null) {
				if (nextNodeId == 0) {
	        		// Example: removing 8 from 3→8→12 leaves 3→12; removing a tail leaves its
	        		// predecessor with 0.
	        		BookmarkNode before = findNodeByNextId(bookmark.nodeId);        		
	   				if (before != null)
	   					updateNextNodeId(before.nodeId, 0);        		
	        	} else {
	        		BookmarkNode before = findNodeByNextId(bookmark.nodeId);        		
	   				if (before != null)
	   					updateNextNodeId(before.nodeId, nextNodeId);
	        	}
				
				bookmark.nextNodeId = null;
	        	updateNextNodeId(bookmark.nodeId, bookmark.nextNodeId);
			}
        	// The delete also matches type, so a row whose stored type differs from the object's
        	// is not deleted and nothing is committed.
        	int rowsDeleted = deleteRows("type=? AND node_id=?", new String[] {String.valueOf(nodeType), String.valueOf(bookmark.nodeId)});
        	if (rowsDeleted != 0) {
        		nodeMap.remove(bookmark.nodeId);
		    	reloadBookmarkMap();                
				rval = true;
				database.setTransactionSuccessful();
			}
		} finally {
			database.endTransaction();
		}
		
		return (rval);
	}
	
	
 /*******************************************************************************
 *                                         
 *  										   
 *              <<<<  Bookmark  Data Helper Methods  >>>>
 ******************************************************************************/
    /* find Bookmark or Folder by nodeId */
	public final synchronized BookmarkNode findNodeById(Integer nodeId) {
		// get first record for node id
		String[] args = new String[] { String.valueOf(nodeId) }; 
	    	String selection = "node_id=?";
	    	Cursor cursor = queryBookmarks(selection, args);
	    	
	    	// Only an exact single match counts, so duplicate ids give null.
	    	BookmarkNode node = null;
	    	if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
	    		node = readNode(cursor);
	    	}
	    	if (cursor != null)
	    		cursor.close();
		
		return node;
	}    

	/* find Bookmark or Folder by nodeId and parentNodeId */
	public final synchronized BookmarkNode findNodeByIdAndParent(int nodeId, Integer parentNodeId) {
		// get first record for node id and parent node id
		String[] args = new String[] { String.valueOf(nodeId), String.valueOf(parentNodeId)}; 
	    	// Both id and parent must match, and only a single matching row yields a node;
	    	// otherwise the result is null.
	    	String selection = "node_id=? AND parent_node_id=?";
	    	Cursor cursor = queryBookmarks(selection, args);
	    	
	    	BookmarkNode node = null;
	    	if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
	    		node = readNode(cursor);
	    	}
	    	if (cursor != null)
	    		cursor.close();
		
		return node;
	}
	
	public final synchronized int findFolderIdByTitle(String title) {
		// 0 is returned when no folder has the title; it is also the root id, which
		// migrateLegacyBookmarks() reads as "place at root". Unlike findFolderId(), the first of
		// several matches wins.
		int rval = 0;
		String query = "SELECT node_id FROM bookmark WHERE type=1 AND title=?";
		Cursor cursor = database.rawQuery(query, new String[] {title});
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {		
				rval = cursor.getInt(cursor.getColumnIndex("node_id"));
			}
			cursor.close();
		}
		
		return rval;
	}
	
	/* get all child Bookmarks or Bookmark Nodes for a Bookmark Folder */
	private synchronized List<BookmarkNode> getChildNodes(BookmarkFolder folder) {
		// Direct children only, in query order; nested folders' contents are not included.
		List<BookmarkNode> children = new ArrayList<BookmarkNode>();
		/* get all nodes whose parent is the folder */
		String[] args = new String[] { String.valueOf(folder.nodeId)}; 
    	String selection =  "parent_node_id=?";
    	
    	
    	Cursor cursor = queryBookmarks(selection, args);
    
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getCount() > 0) {
				    	BookmarkNode node = readNode(cursor);
						children.add(node);	
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return children;
	}	

	
	/* find preceding nodeId for Bookmark or Folder */
	private synchronized Integer findPrecedingNodeId(BookmarkNode node) {
		// Returns the node outside a group that a row inside the group links to. The group is the
		// folder's own children for a folder, and the bookmark's siblings under its parent
		// otherwise.
		Integer nodeId = null;
		Cursor cursor = null;
		String query = "";
		// Both query texts are identical; the branches differ only in which id is bound.
		String bookmark = "SELECT node_id FROM bookmark WHERE node_id IN(SELECT next_node_id FROM bookmark WHERE parent_node_id =?) AND parent_node_id !=?";
		String folder = "SELECT node_id FROM bookmark WHERE node_id IN(SELECT next_node_id FROM bookmark WHERE parent_node_id =?) AND parent_node_id !=?";
		String[] args = null;
		
		if (node instanceof BookmarkFolder) {
			query = folder;
			args = new String[] {String.valueOf(node.nodeId), String.valueOf(node.nodeId)};
			cursor = database.rawQuery(query, args);
		} else {
			query = bookmark;
			args = new String[] {String.valueOf(node.parentNodeId), String.valueOf(node.parentNodeId)};
			cursor = database.rawQuery(query, args);
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Exactly one row must qualify; zero or several give null. Example: children 8→9
				// and 9→12 of folder 7, with 12 outside: the inner select yields 9 and 12, 9 is
				// filtered out as a child, and 12 is returned.
				if (cursor.getCount() == 1)
					nodeId = cursor.getInt(cursor.getColumnIndex("node_id"));
			}
			cursor.close();
		}
		
		return nodeId;
	}

    /* insert root bookmark */
    private synchronized boolean insertRootBookmark(Bookmark bookmark) {
		if (database == null || !database.isOpen())
			ensureDatabaseOpen();
		database.beginTransaction();
		
        long insertId = -1;
		try {
			int rootNextId = 0;

			// The root is read from the table, not from nodeMap.
			BookmarkFolder root = getRootFolder();
			rootNextId = root.nextNodeId;
			
			// Tail read before the insert, for the same single-match reason as in addFolder().
			BookmarkNode bottom = findNodeByNextId(0);
			
			ContentValues values = new ContentValues();
			
	        // Parent 0 places the bookmark at root level.
	        values.put("parent_node_id", 0);
	        values.put("type", bookmark.type);
	        values.put("title", bookmark.title);
	        values.put("next_node_id", 0);
	        values.put("url", bookmark.url);

			insertId = insertRow(values);
			
	        if (insertId != -1) {
				// Example: root→0 becomes root→new; otherwise the tail, say 9, becomes 9→new→0.
				if (rootNextId == 0) {
					updateRootNextNodeId((int) insertId);    
				} else if (bottom != null) {
					updateNextNodeId(bottom.nodeId, (int) insertId);    
				}
								
				bookmark.nodeId = (int) insertId;
		        nodeMap.put((int) insertId, bookmark);
		    	reloadBookmarkMap();                
		
		        database.setTransactionSuccessful();
	        }
	    } finally {
			database.endTransaction();
	    }
 
        return (insertId >= 0) ? true : false;    	
    }    
	

	/* find Bookmark or Folder node by nextNodeId */
	private synchronized BookmarkNode findNodeByNextId(Integer nextNodeId) {
		// get first record for next node id
		String[] args = new String[] { String.valueOf(nextNodeId)}; 
	    	// With more than one row holding this link, as happens when two rows end in 0, the
	    	// result is null.
	    	String selection = "next_node_id=?";
	    	
	    	Cursor cursor = queryBookmarks(selection, args);    	
	    	
	    	BookmarkNode node = null;
	    	if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
	    		node = readNode(cursor);
	    	}
	    	if (cursor != null)
	    		cursor.close();

		return node;
	}


	/* update root next nodeId */
	private synchronized void updateRootNextNodeId(int nextNodeId) {
		
		ContentValues values = new ContentValues();
		values.put("next_node_id", nextNodeId);
		// The root row is addressed by its fixed node_id 0.
		updateRows(values, "node_id=?", new String[] {"0"});
	}
	
	/* update nextNodeId for Bookmark item */
	private synchronized void updateNextNodeId(int nodeId, Integer nextNodeId) {
		
		ContentValues values = new ContentValues();
		// A null Integer is stored as SQL NULL, which is how removals clear a row's link.
		values.put("next_node_id", nextNodeId);
		updateRows(values, "node_id=?", new String[] {String.valueOf(nodeId)});
	}
	
	
	/* get the root Folder */
	private synchronized BookmarkFolder getRootFolder() {
		// Null when the root row is missing or its id matches more than one row.
		return (BookmarkFolder) findNodeById(0);
	}
	
	
	private static BookmarkNode readNode(Cursor cursor) {
		// Type 1 builds a folder; any other type builds a Bookmark that keeps its raw type.
		boolean isFolder = (cursor.getInt(cursor.getColumnIndex("type")) == 1);
		boolean hidden = (cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
		String title = cursor.getString(cursor.getColumnIndex("title"));
		int parentNodeId = cursor.getInt(cursor.getColumnIndex("parent_node_id"));			
		int nodeId = cursor.getInt(cursor.getColumnIndex("node_id"));
		int nextNodeId = cursor.getInt(cursor.getColumnIndex("next_node_id"));
		String url = cursor.getString(cursor.getColumnIndex("url"));
		int folderState = cursor.getInt(cursor.getColumnIndex("folder_state"));
	
		BookmarkNode node = null;		
		if (isFolder) {
			node = new BookmarkFolder(nodeId, parentNodeId, title, nextNodeId, hidden, folderState);
		} else {
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			node = new Bookmark(nodeId, parentNodeId, title, nextNodeId, url, type);
		}        			
	
		return node;
	}	

	
	/* insert row into Bookmarks */
	private static long insertRow(ContentValues values) {
	    // Stays 0 if an exception is caught; a failure reported by insert() itself gives -1.
	    long rval = 0;		    
		boolean closeDb = false;
		
		if (database == null || !database.isOpen()) {
			ensureDatabaseOpen();
			// The helper is closed at the end only when this call had to reopen the database.
			closeDb = true;
		}
		
	    // Usually nested inside a caller's transaction; changes are written only when the
	    // outermost one ends successfully.
	    database.beginTransaction();
	    try {
	    	try {
	    		rval = database.insert("bookmark", null, values);	
	        } catch (SQLiteConstraintException e) {
	            new StringBuilder("SQLiteConstraintException: ").append("Insert failed: ").append(e.toString());
	        } catch (SQLException e) {
	        	new StringBuilder("SQLException: ").append("Insert failed: ").append(e.toString());
	        }
		    // Marked successful even after a caught exception, so a failed insert doesn't by
		    // itself mark the caller's transaction as failed; the caller judges from the returned
		    // id.
		    database.setTransactionSuccessful();	    	
        } finally {
		    database.endTransaction();
        } 
        	
		if (closeDb)
			dbHelper.close();        			
    
    	return rval;     	
    }     

	
	/* update the Bookmarks rows */
	private static int updateRows(ContentValues values, String where, String[] whereArgs) {
		// Stays 0 when an exception is caught, which callers read the same as "no matching row".
		int rowsAffected = 0;
		
		if (database == null || !database.isOpen()) {
			ensureDatabaseOpen();
		}		    
		
		database.beginTransaction();
		try {
			try {
				rowsAffected = database.update("bookmark", values, where, whereArgs);					
	        } catch (SQLiteConstraintException e) {
	            new StringBuilder("SQLiteConstraintException: ").append("Insert failed: ").append(e.toString());
	        } catch (SQLException e) {
	        	new StringBuilder("SQLException: ").append("Update failed: ").append(e.toString());
	        }
		    // As in insertRow(), success is marked regardless, leaving the outcome to the caller's
		    // transaction.
		    database.setTransactionSuccessful();    	
        } finally {
			database.endTransaction();
        }		

		return rowsAffected;
	}
	
	
	/* execute query on bookmarks table */
	private static Cursor queryBookmarks(String selection, String[] selectionArgs) {
		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("bookmark");

		if (database == null || !database.isOpen())
			ensureDatabaseOpen();  
		// All columns, no ordering; a null selection returns every row. The caller must close the
		// cursor.
		cursor =  qb.query(database, null, selection, selectionArgs, null, null, null);

		return cursor;
	}
	
	
	/* delete rows from Bookmarks */
	private static int deleteRows(String where, String[] whereArgs) {
		// Stays 0 on a caught exception, so the caller does not commit.
		int rowsAffected = 0;
		
		if (database == null || !database.isOpen()) {
			ensureDatabaseOpen();
		}		    
		
		database.beginTransaction();
		try {
			try {
				rowsAffected = database.delete("bookmark", where, whereArgs);					
	        } catch (SQLException e) {
	        	new StringBuilder("SQLException: ").append("Delete failed: ").append(e.toString());
	        }
		    database.setTransactionSuccessful();    	
        } finally {
			database.endTransaction();
        }		
		
		return rowsAffected;
	}
	
	
	private synchronized List<LegacyBookmark> readBookmarksFile() {
		List<LegacyBookmark> bookmarks = new ArrayList<LegacyBookmark>();
		// One JSON object per line, each with title, url, folder and order fields.
		File src = new File(appContext.getFilesDir(), "bookmarks.dat");
		if (src.exists()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(src));
				String line = "";
				LegacyBookmark b;
				while ((line = in.readLine()) != null) {
					final JSONObject json = new JSONObject(line);
					b = new LegacyBookmark();
					b.title = json.getString("title"); //$NON-NLS-1$
					b.url = json.getString("url"); //$NON-NLS-1$
					// The folder title is kept in note and the order value in flags for migration
					// and sorting.
					b.note = json.getString("folder");
					b.flags = json.getInt("order");
					b.iconRes = R.drawable.ic_bookmark;
					bookmarks.add(b);
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(in);
			}

			// Entries are ordered by LegacyBookmarkComparator before being inserted one by one.
			Collections.sort(bookmarks, new LegacyBookmarkComparator());
		}
		return bookmarks;
	}
	
	/* rename the legacy bookmarks file once it has been migrated */
	private synchronized void backupLegacyFile() {
		File src = new File(appContext.getFilesDir(), "bookmarks.dat");
		if (src.exists()) {
			// After the rename, later constructions find no bookmarks.dat and import nothing
			// again.
			File dst = new File(appContext.getFilesDir(), "bookmarks.bak");
			src.renameTo(dst);
		}
	}    
	
	
    /**
     * Recreates the helper if needed, then reopens the writable database when it is null or
     * closed.
     */
    private static void ensureDatabaseOpen() {
        if (dbHelper == null) {
            dbHelper = BookmarkDatabaseHelper.getInstance(appContext);
        }
        
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();          
        }
    }     	
    
    
	/* read Bookmark content and write to the database */
    private void migrateLegacyBookmarks() {
		List<LegacyBookmark> bookmarks = readBookmarksFile();
    	for (LegacyBookmark b : bookmarks) {
    		int folderId = 0;
            /* First, try to get the folderId. */

            String folder = b.note;
            // A missing or empty folder title leaves folderId 0.
            if (folder != null && folder.length() > 0) {            	
            	folderId = findFolderIdByTitle(folder);    		            	
            } 
            
            /* no folder found: add bookmark at root level */
            if (folderId == 0) {
            	// folderId 0 means no folder matched, so the entry is appended at root level.
            	Bookmark bookmark = new Bookmark(b.title, b.url);
            	addBookmark(bookmark);
            } else {
            	/* add bookmark to folder */
            	insertBookmark(new Bookmark(0, folderId, b.title, null, b.url, 0));
            }
    	}   	    	
    	// The file is renamed only when at least one entry was read, so an empty or unreadable
    	// first line leaves it in place.
    	if (bookmarks.size() > 0)
    		backupLegacyFile();		    	
    }	
    
    
	/* load all Bookmark data and create a map linking nodeId to Bookmark data */
	private synchronized void reloadBookmarkMap() {
		// Cleared first so deleted rows vanish from memory.
		nodeMap.clear();
		// query bookmarks
		Cursor cursor = queryBookmarks(null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				BookmarkNode node = null;
				do {
					node = readNode(cursor);
					// Folders collected here are discarded when processBookmarks() clears the
					// list; only its pass decides the final contents.
					if (node instanceof BookmarkFolder)
						folders.add((BookmarkFolder) node);
					new StringBuilder("=> updateBookmarkMap()...Bookmark: ").append(node);
					// A later row with the same node_id replaces an earlier one.
					nodeMap.put(node.nodeId, node);
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
		
		// Derives topLevelNodes, folders and children links from the freshly filled map.
		processBookmarks();
	}

	private synchronized  void processBookmarks() {

		// Both lists are rebuilt from scratch on every pass.
		topLevelNodes.clear();
		folders.clear();
		
		Collection<BookmarkNode> nodes = nodeMap.values();
		
		for (BookmarkNode node : nodes) {
			Integer parentNodeId = node.parentNodeId;
			/* add top level nodes */
			new StringBuilder("=> processBookmarks(): parentNodeId: ").append(parentNodeId).append(" ").append(node.title);
			// The root and every node with a nonzero parent go to their parent's children, if that
			// parent is loaded and has type 1; a node whose parent is missing or not a folder
			// lands in neither list. Example: rows 0, 5 (parent 0) and 8 (parent 5, folder 5) give
			// topLevelNodes [5] and 8 under 5.
			if (node.nodeId == 0 || parentNodeId != 0) {
				BookmarkNode parent = nodeMap.get(parentNodeId);
				new StringBuilder("=> processBookmarks(): parentNodeId: ").append(parentNodeId).append(" parent: ").append(parent).append(" ").append(node.title);					
				if ((parent != null) && (parent.type == 1)) {
					BookmarkFolder folder = (BookmarkFolder) parent;
					folder.children.add(node);
				}

			} else {
				// Parent 0 and not the root: a top-level node, and also added to folders when it
				// is a folder.
				topLevelNodes.add(node);
				if (node instanceof BookmarkFolder)
					folders.add((BookmarkFolder) node);
				
			}
		}
		
	}
	
}
