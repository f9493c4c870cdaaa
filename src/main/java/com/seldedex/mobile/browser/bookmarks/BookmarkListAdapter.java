/*
 * Feeds an ExpandableListView from a flat list of top-level bookmark nodes, where each node is a
 * group: a visible folder's children are its child list, and a bookmark group has none.
 * getGroupView and getChildView build rows with two view-holder kinds. Favicons come from
 * cache-directory files named from each URL, and the shared default bitmap is used when no file
 * exists. The inner listener classes, once attached to the list, work as follows: clicks become
 * UrlCallback selections, expand and collapse write a folder state through BookmarkManager, and
 * long presses open a share/edit/delete dialog for bookmarks or a folder dialog for folders. The
 * constructor casts the context to UrlCallback and openEditor casts it to Activity, so the context
 * must be both.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.mobile.browser.UrlCallback;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.util.ThemeColors;
import com.seldedex.mobile.browser.utl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter for displaying bookmarks and folders.
 */
public class BookmarkListAdapter extends BaseExpandableListAdapter {

	private static final String TAG = BookmarkListAdapter.class.getSimpleName();

	/**
	 * Package-private so the dialog button listeners (share, edit) can reach it through the
	 * adapter.
	 */
	final Context context;

	private final LayoutInflater inflater;

	/**
	 * Package-private singleton handle, used by the group expand and collapse listeners to store
	 * folder states.
	 */
	final BookmarkManager manager;

	/**
	 * Same object as context, cast once in the constructor; every URL selection from a click goes
	 * through it.
	 */
	private final UrlCallback callbacks;

	/**
	 * Group positions index directly into this list. The constructor copies the caller's nodes
	 * into it, so later changes to the caller's list are not seen.
	 */
	List<BookmarkNode> items = new ArrayList<BookmarkNode>();

	/* Default favicon */
	private final Bitmap defaultIcon;

	/** Return 1 if the child at given position is a folder, else 0 */
	private int getChildRowType(int groupPosition, int childPosition) {
		// Precondition: the group at groupPosition must be a BookmarkFolder, or the cast throws.
		// Child positions only exist under visible folders, because getChildrenCount gives 0 for
		// any other group, so the long-press child path meets this.
		return ((BookmarkFolder) this.items.get(groupPosition)).children
				.get(childPosition) instanceof BookmarkFolder ? 1 : 0;
	}

	/** Build the long press dialog for a bookmark */
	private AlertDialog createBookmarkDialog(Bookmark bookmark) {
		// Share is always offered. Delete and edit are added only for writable bookmarks, and each
		// button listener captures this adapter and the bookmark.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.context.getResources().getString(R.string.action_bookmarks));
		builder.setMessage(this.context.getResources().getString(R.string.dialog_bookmark))
				.setCancelable(true)
				.setPositiveButton(this.context.getResources().getString(R.string.action_share),
						new ShareBookmarkListener(this, bookmark));

		// read only bookmarks can't be deleted or edited
		if (!bookmark.isReadOnly()) {
			builder.setNegativeButton(this.context.getResources().getString(R.string.action_delete),
					new DeleteBookmarkListener(this, bookmark))
					.setNeutralButton(this.context.getResources().getString(R.string.action_edit),
							new EditBookmarkListener(this, bookmark));
		}
		return builder.create();
	}

	/** Return bookmark in 'current' position */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	/** Return folder in current position */
	@Override
	public Object getGroup(int groupPosition) {
		return getItem(groupPosition);
	}

	/**
	 * Throws ClassCastException if the context does not implement UrlCallback. The default favicon
	 * is decoded once here and shared by every row that lacks a cached icon.
	 */
	public BookmarkListAdapter(Context context, List<BookmarkNode> nodes) {

		// Save context
		this.context = context;

		// The context also handles url selection
		this.callbacks = (UrlCallback) context;

		// Get bookmark manager instance
		manager = BookmarkManager.getInstance(context.getApplicationContext());

		// Set default favicon
		this.defaultIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_speed_dial_white_icon);

		// Get layout inflater
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Add data to list
		this.items.addAll(nodes);

	}

	/** Return group count i.e., folder count from adapter view list */
	@Override
	public int getGroupCount() {
		// Top-level bookmarks count as groups too, so this is the number of all top-level nodes,
		// not only folders.
		return this.items.size();
	}

	/** Return children count in group(i.e., folder) from adapter view list */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A zero count keeps a group from expanding and makes getGroupView hide the arrow.
		// Example: a visible folder with 3 children gives 3, the same folder marked hidden gives
		// 0, and a bookmark gives 0.
		BookmarkNode item = getItem(groupPosition);

		// if group(i.e., current) is child(bookmark), then return 0
		if (item instanceof Bookmark) {
			return 0;
		} else if (item instanceof BookmarkFolder) {
			// if current(i.e., group) is a folder & not hidden,
			// then return no. of list of bookmarks in this folder
			return !((BookmarkFolder) item).hidden ? ((BookmarkFolder) item).children
					.size() : 0;
		} else {
			return 0;
		}
	}

	/** Return folder(i.e., group) in given position from adapter list view */
	public final BookmarkNode getItem(int adapterViewPosition) {
		// No bounds check; a position outside items throws IndexOutOfBoundsException.
		return this.items.get(adapterViewPosition);
	}

	/** Return bookmark(i.e., child) in given position from folder list */
	public final BookmarkNode getChildItem(int adapterViewPosition,
			int folderViewPosition) {

		BookmarkNode item = getItem(adapterViewPosition);

		// Returns null for a bookmark group, a hidden folder, and a folder whose child list is
		// null or empty. Otherwise folderViewPosition goes to List.get unchecked.
		if (item instanceof BookmarkFolder && !((BookmarkFolder) item).hidden) {
			List<BookmarkNode> tmpNodes = ((BookmarkFolder) item).children;

			if (tmpNodes != null && !tmpNodes.isEmpty()) {
				return tmpNodes.get(folderViewPosition);
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * The group id is the position itself, e.g. group 2 has id 2.
	 */
	@Override
	public long getGroupId(int adapterViewPosition) {
		return adapterViewPosition;
	}

	/**
	 * Child ids are indexes within one group, so child 0 of every folder has id 0.
	 */
	@Override
	public long getChildId(int adapterViewPosition, int childAdapterViewPosition) {

		return childAdapterViewPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Only rows that resolve to a node are selectable, that is, children of visible, non-empty
		// folders.
		return getChildItem(groupPosition, childPosition) != null;
	}

	/** Return 1 for a folder row, else 0 */
	private int getRowType(int position) {
		// Nodes that are neither a Bookmark nor a BookmarkFolder keep type 0 and are drawn as
		// bookmark rows.
		int rowType = 0;

		BookmarkNode item = this.items.get(position);

		if (item instanceof Bookmark) {
			rowType = 0;
		} else if (item instanceof BookmarkFolder) {
			rowType = 1;
		}

		return rowType;
	}

	/** Return a view for given position in group */
	@Override
	public View getGroupView(int adapterViewPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Each call inflates a fresh row for the row type and sets a new holder as its tag, so
		// convertView is never reused here.
		final int rowType = getRowType(adapterViewPosition);

		BookmarkViewHolder bookmarkViewHolder = null;
		BookmarkFolderViewHolder bookmarkFolderViewHolder = null;
		View view = convertView;

		final BookmarkNode bookmarkItem = getItem(adapterViewPosition);

		new StringBuilder("=> getGroupView(): Bookmark: ").append(bookmarkItem.title)
				.append(" rowType: ").append(rowType);

		switch (rowType) {
		case 0:
			view = inflater.inflate(R.layout.bookmark_list_item, null);
			bookmarkViewHolder = new BookmarkViewHolder(view);
			view.setTag(bookmarkViewHolder);
			break;
		case 1:
			view = inflater.inflate(R.layout.bookmark_folder_list_header, null);
			bookmarkFolderViewHolder = new BookmarkFolderViewHolder(view);
			view.setTag(bookmarkFolderViewHolder);
			break;
		}

		// BookmarkFolder Row
		if (view != null) {
			// Folder header: it shows the title, plus an arrow only when the folder has visible
			// children.
			if (rowType == 1) {

				if (bookmarkItem instanceof BookmarkFolder) {
					BookmarkFolder folder = ((BookmarkFolder) bookmarkItem);

					if (bookmarkFolderViewHolder != null) {

						bookmarkFolderViewHolder.title.setText(folder.title);

						// A count of 0 means the folder is either empty or hidden. A hidden folder
						// also loses its title, so the row shows nothing, while a visible empty
						// folder keeps its title and only loses the arrow.
						if (this.getChildrenCount(adapterViewPosition) == 0) {
							if (((BookmarkFolder) bookmarkItem).hidden) {

								bookmarkFolderViewHolder.title
										.setVisibility(View.GONE);
							}

							bookmarkFolderViewHolder.indicator
									.setVisibility(View.GONE);
						} else {
							bookmarkFolderViewHolder.indicator
									.setVisibility(View.VISIBLE);

							// The arrow follows the list's expanded state: expand-less while open,
							// expand-more while closed.
							if (isExpanded) {
								bookmarkFolderViewHolder.indicator
										.setImageResource(R.drawable.ic_expand_less);
							} else {
								bookmarkFolderViewHolder.indicator
										.setImageResource(R.drawable.ic_expand_more);
							}
						}
					}

					new StringBuilder("=> getGroupView():bookmarkFolderViewHolder:BookmarkFolder: ")
							.append(((BookmarkFolder) bookmarkItem).title)
							.append(" rowType: ").append(rowType);
				}

				// Create new viewHolder
				if (bookmarkItem instanceof Bookmark) {
					view = inflater.inflate(R.layout.bookmark_list_item, parent);
					bookmarkViewHolder = new BookmarkViewHolder(view);
					// set tag, for take suage of recyling
					view.setTag(bookmarkViewHolder);

					Bookmark bookmark = ((Bookmark) bookmarkItem);

					final File file;

					if (bookmark.url != null) {
						file = new File(this.context.getCacheDir(),
								BrowserUtils.toCacheFileName(bookmark.url));
					} else {
						file = null;
					}

					// if file not found then taking default icon
					if (file != null && file.exists()) {
						bookmarkViewHolder.title.setText(bookmark.title);

						bookmarkViewHolder.icon.setImageBitmap(BitmapFactory
								.decodeFile(file.getPath()));

					} else {
						bookmarkViewHolder.title.setText(bookmark.title);
						bookmarkViewHolder.icon.setImageBitmap(this.defaultIcon);
						bookmarkViewHolder.icon.setBackgroundColor(bookmarkViewHolder.defaultColor);
					}
				}
			}

			// BookmarkItem Row
			if (bookmarkViewHolder != null && rowType == 0) {

				// Top-level bookmark row: the title plus the favicon read from the cache file
				// derived from the URL.
				if (bookmarkItem instanceof Bookmark) {
					Bookmark bookmark = ((Bookmark) bookmarkItem);

					bookmarkViewHolder.title.setText(bookmark.title);

					final File file;

					// A null URL skips the file lookup entirely and leads to the default icon.
					if (bookmark.url != null) {
						file = new File(this.context.getCacheDir(),
								BrowserUtils.toCacheFileName(bookmark.url));
					} else {
						file = null;
					}

					// if file not found then taking default icon
					if (file != null && file.exists()) {
						bookmarkViewHolder.icon.setImageBitmap(BitmapFactory
								.decodeFile(file.getPath()));
					} else {
						bookmarkViewHolder.icon.setImageBitmap(this.defaultIcon);
						bookmarkViewHolder.icon.setBackgroundColor(bookmarkViewHolder.defaultColor);
					}

					new StringBuilder("=> getView(): BookmarkItem: ").append(bookmark.title)
							.append(" rowType: ").append(rowType);
				}

			}

		}
		return view;
	}

	/** Return a view for given position in child(or folder) */
	@Override
	public View getChildView(int adapterViewPosition, int folderViewPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// The holder stays null when a recycled view carries some other tag; that row is then
		// returned without any update.
		BookmarkViewHolder bookmarkViewHolder = null;
		View view = convertView;

		// Inflated with attachToRoot false, because the list attaches the returned row itself.
		if (view == null) {
			// create new view object
			view = inflater.inflate(R.layout.bookmark_list_item, parent, false);

			// inflate
			bookmarkViewHolder = new BookmarkViewHolder(view);

			// set tag, for take suage of recyling
			view.setTag(bookmarkViewHolder);
		} else {

			// If view is not having an tag("bookmarkViewHolder"), then dont'
			// cast view to view holder
			if (view.getTag() instanceof BookmarkViewHolder) {
				bookmarkViewHolder = (BookmarkViewHolder) view.getTag();
			} else {
				bookmarkViewHolder = null;
			}
		}

		// Get item at given position, if its not null i.e., is child
		// something like bookmark.
		BookmarkNode child = this.getChildItem(adapterViewPosition,
				folderViewPosition);
		// Stays null unless a cached favicon file decodes; BitmapFactory.decodeFile also returns
		// null for a file it cannot decode.
		Bitmap childIcon = null;

		// If bookmarkViewHolder is not null, set the title of any child,
		// bookmark or subfolder; only a bookmark can have a cached icon
		if (child != null
				&& bookmarkViewHolder != null) {

			final File file;
			bookmarkViewHolder.title.setText(child.title);

			// A subfolder shown as a child gets only its title, and always the default icon.
			if (child instanceof Bookmark) {
				Bookmark bookmarkItem = (Bookmark) child;

				if (bookmarkItem.url != null) {
					file = new File(this.context.getCacheDir(),
							BrowserUtils.toCacheFileName(bookmarkItem.url));
				} else {
					file = null;
				}

				// if file not found then taking default icon
				if (file != null && file.exists()) {
					childIcon = BitmapFactory.decodeFile(file.getPath());
				}
			}

			// A decoded favicon clears the background to transparent, and the default icon sets
			// the theme color again. This is needed because a recycled row can carry the other
			// style.
			if (childIcon != null) {
				bookmarkViewHolder.icon.setImageBitmap(childIcon);
				bookmarkViewHolder.icon.setBackgroundColor(Color.TRANSPARENT);
			} else {
				bookmarkViewHolder.icon.setImageBitmap(this.defaultIcon);
				bookmarkViewHolder.icon.setBackgroundColor(bookmarkViewHolder.defaultColor);
			}
		}
		return view;
	}

	/** Bookmark/folder editor */
	synchronized void openEditor(BookmarkNode item) {
		BookmarkPropertiesDialog dialog = BookmarkPropertiesDialog.newInstance();
		Bundle bundle;

		if (item instanceof Bookmark) {

			Bookmark bookmark = (Bookmark) item;
			bundle = new Bundle();
			bundle.putString("pref_bookmark_url", bookmark.url);
			bundle.putString("pref_bookmark_title", bookmark.title);
			bundle.putInt("pref_node_id", bookmark.nodeId);
			bundle.putInt("pref_parent_node_id", bookmark.parentNodeId);
			dialog.setArguments(bundle);
			dialog.show(((Activity) this.context).getFragmentManager(), null);

		} else if (item instanceof BookmarkFolder) {

			BookmarkFolder folder = (BookmarkFolder) item;
			bundle = new Bundle();
			bundle.putString("pref_bookmark_title", folder.title);
			bundle.putInt("pref_node_id", folder.nodeId);
			bundle.putInt("pref_parent_node_id", folder.parentNodeId);
			dialog.setArguments(bundle);
			dialog.show(((Activity) this.context).getFragmentManager(), null);
		}
	}

	/**
	 * Click listeners.
	 */

	public final class ChildClickListener implements
			ExpandableListView.OnChildClickListener {

		/**
		 * Always true, set by the instance initializer, so every child click asks for a new tab.
		 */
		private final boolean openInNewTab;

		{
			this.openInNewTab = true;
		}

		/** Return child click event */
		@Override
		public final boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			BookmarkNode item = BookmarkListAdapter.this.getChildItem(
					groupPosition, childPosition);

			boolean handled = false;

			// Only bookmark children are handled. A subfolder child returns false and is left to
			// the list's default handling.
			if (item instanceof Bookmark) {
				Bookmark bookmark = (Bookmark) item;
				BookmarkListAdapter.this.callbacks.onUrlSelected(bookmark.url,
						openInNewTab);
				handled = true;
			}

			return handled;
		}
	}

	public final class GroupCollapseListener implements
			ExpandableListView.OnGroupCollapseListener {

		@Override
		public final void onGroupCollapse(int groupPosition) {
			BookmarkNode item = BookmarkListAdapter.this
					.getItem(groupPosition);

			// Only folders carry a folder state. The field is written on the node before
			// updateFolderState so the manager sees the new value.
			if (item != null && item instanceof BookmarkFolder) {
				// Set collapse state that is 1
				((BookmarkFolder) item).folderState = 1;

				// inform manager
				BookmarkListAdapter.this.manager
						.updateFolderState((BookmarkFolder) item);
			}

		}
	}

	public final class GroupClickListener implements
			ExpandableListView.OnGroupClickListener {

		private final boolean openInNewTab;

		{
			this.openInNewTab = true;
		}

		/** Return group(i.e., folder) click event */
		@Override
		public final boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {

			BookmarkNode item = BookmarkListAdapter.this
					.getItem(groupPosition);

			// Return value of this action
			boolean value;

			// A bookmark group returns true, which consumes the click so the list does not try to
			// expand it. A folder returns false, so the list toggles it and the expand or collapse
			// listener then stores the state.
			if (item instanceof Bookmark) {
				Bookmark bookmark = (Bookmark) item;
				if (this.openInNewTab) {
					BookmarkListAdapter.this.callbacks.onUrlSelected(
							bookmark.url, true);
				} else {
					BookmarkListAdapter.this.callbacks.onUrlSelected(
							bookmark.url, false);
				}
				value = true;
			} else {
				value = false;
			}

			return value;
		}
	}

	public final class GroupExpandListener implements
			ExpandableListView.OnGroupExpandListener {

		@Override
		public final void onGroupExpand(int adapterViewPosition) {

			BookmarkNode item = BookmarkListAdapter.this
					.getItem(adapterViewPosition);

			// 0 marks the folder as expanded and 1, set by the collapse listener, marks it as
			// collapsed; both are persisted through the manager.
			if (item != null && item instanceof BookmarkFolder) {
				// set expanded or visible state to `0`
				((BookmarkFolder) item).folderState = 0;

				// inform manager
				BookmarkListAdapter.this.manager.updateFolderState((BookmarkFolder) item);
			}
		}
	}

	public final class BookmarkLongClickListener implements
			AdapterView.OnItemLongClickListener {

		/**
		 * The flat row position is turned into a packed position, which is then split into type,
		 * group and child.
		 */
		@Override
		public final boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			// Get current view and find The Packed Position
			long packedPosition = ((ExpandableListView) adapterView)
					.getExpandableListPosition(position);
			// get `child/group/null` type
			int packedPositionType = ExpandableListView
					.getPackedPositionType(packedPosition);

			// get group position
			int packedPositionGrp = ExpandableListView
					.getPackedPositionGroup(packedPosition);
			// get child position
			int packedPositionChild = ExpandableListView
					.getPackedPositionChild(packedPosition);

			int rowType;
			BookmarkNode groupOrChildBookmark;

			// For a child row, only a bookmark opens the dialog. A subfolder child falls through
			// to return false.
			if (packedPositionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

				rowType = BookmarkListAdapter.this.getChildRowType(
						packedPositionGrp, packedPositionChild);

				groupOrChildBookmark = BookmarkListAdapter.this
						.getChildItem(packedPositionGrp, packedPositionChild);

				if (rowType == 0 && groupOrChildBookmark instanceof Bookmark) {
					// show longpress dialog, for child or bookmark
					AlertDialog dialog = BookmarkListAdapter.this
							.createBookmarkDialog((Bookmark) groupOrChildBookmark);
					dialog.show();

					// Styling runs after show(), once the AlertDialog has created its content
					// views.
					DialogHelper.DialogStyler.styleDialog(BookmarkListAdapter.this.context, dialog);
					return true;
				}

			} else if (packedPositionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

				// For a group row, a bookmark opens its dialog at once. A folder breaks out of the
				// switch and gets the folder dialog below.
				rowType = BookmarkListAdapter.this
						.getRowType(packedPositionGrp);
				groupOrChildBookmark = BookmarkListAdapter.this
						.getItem(packedPositionGrp);

				switch (rowType) {
				case 0:
					if (groupOrChildBookmark instanceof Bookmark) {
						// show longpress dialog, for group or bookmark
						AlertDialog dialog = BookmarkListAdapter.this
								.createBookmarkDialog((Bookmark) groupOrChildBookmark);
						dialog.show();

						DialogHelper.DialogStyler.styleDialog(BookmarkListAdapter.this.context, dialog);
						return true;
					}
					break;
				case 1:
					break;
				default:
					return true;
				}

				// The folder dialog receives the node by direct field assignment. It is shown
				// through the long-pressed view's context, which must be an Activity.
				if (groupOrChildBookmark instanceof BookmarkFolder) {
					BookmarkFolderDialog folderDialog = BookmarkFolderDialog
							.newInstance();
					folderDialog.folder = groupOrChildBookmark;
					folderDialog.show(((Activity) view
							.getContext()).getFragmentManager(),
							null);
				} else if (groupOrChildBookmark instanceof Bookmark) {
					AlertDialog dialog = BookmarkListAdapter.this
							.createBookmarkDialog((Bookmark) groupOrChildBookmark);
					dialog.show();

					DialogHelper.DialogStyler.styleDialog(BookmarkListAdapter.this.context, dialog);
				}
				// Any long press on a group reports itself as handled.
				return true;
			}

			// Reached for a child that is not a bookmark and for positions that are neither a
			// child nor a group.
			return false;
		}
	}

	/**
	 * View holder for bookmark rows.
	 */
	static final class BookmarkViewHolder {

		final TextView title;
		
		final ImageView icon;
		
		final int defaultColor;

		/**
		 * Views are looked up once per inflated row. defaultColor is parsed from the theme color
		 * string and painted behind the default favicon.
		 */
		BookmarkViewHolder(View v) {
			this.title = (TextView) v.findViewById(R.id.text1);
			this.icon = (ImageView) v.findViewById(R.id.favicon1);
			this.defaultColor = Color.parseColor(ThemeColors.getDefaultColor());
		}
	}

	/**
	 * view holder for bookmark folder
	 */
	static final class BookmarkFolderViewHolder {

		final TextView title;
		
		final ImageView indicator;

		/**
		 * Looks up the title and expand arrow of a folder header once per inflated header.
		 */
		BookmarkFolderViewHolder(View v) {
			this.title = (TextView) v.findViewById(R.id.bookmark_folder_list_header_title);
			this.indicator = (ImageView) v.findViewById(R.id.bookmark_folder_indicator);
		}
	}
}
