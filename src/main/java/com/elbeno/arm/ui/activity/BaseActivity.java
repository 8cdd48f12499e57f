/*
 * Base for screens that load cursors through the support LoaderManager and show them in an adapter
 * picked by loader id. load restarts a loader with this activity as its callback. Each delivered
 * cursor is kept in mCursor and swapped into the adapter from getAdapter, and on reset the adapter
 * is given null. openUrl opens a web address in another app.
 */
package com.elbeno.arm.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.IndexedCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.elbeno.arm.R;
import com.elbeno.arm.utils.AppConstants;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * The last cursor delivered by any loader; a reset does not clear it.
	 */
	protected Cursor mCursor;

	protected void load(AppConstants.LoaderId loaderId, Bundle bundle)
	{
		// restartLoader drops any earlier loader with the same id, so every call reloads with the
		// new bundle.
		getSupportLoaderManager().restartLoader(loaderId.id, bundle, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args)
	{
		if(args==null){
			Log.i("BUNDEL", "null");
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		mCursor = cursor;
		Adapter adapter = getAdapter(loader.getId());

		if( adapter!=null )
		{
			// The two adapter kinds are checked separately; a null or other kind of adapter is
			// left alone. swapCursor does not close the old cursor, which stays owned by the
			// loader.
			if( adapter instanceof CursorAdapter)
				((CursorAdapter)adapter).swapCursor(cursor);
			else if(adapter instanceof IndexedCursorAdapter)
				((IndexedCursorAdapter)adapter).swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		if(loader==null){
			Log.i("LOADER", "null");
		}
		// The loader closes its cursor on reset, so the adapter lets go of it.
		Adapter adapter = getAdapter(loader.getId());
		if( adapter instanceof CursorAdapter)
			((CursorAdapter)adapter).swapCursor(null);
		else if(adapter instanceof IndexedCursorAdapter)
			((IndexedCursorAdapter)adapter).swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(view==null){
			Log.i("VIEW", "null");
		}
	}

	@Override
	public void onClick(View view)
	{
		if(view==null){
			Log.i("VIEW", "null");
		}
	}

	/**
	 * Subclasses return the adapter that shows a loader's cursor, or null when none does.
	 */
	protected abstract Adapter getAdapter(int loaderId);

	protected void openUrl(String url,Activity activity) throws IllegalArgumentException{
        
		if ( url == null || url.isEmpty() ) 
		{
			throw new IllegalArgumentException(getResources().getString(R.string.url_cannot_be_null));
		}
		Uri uri;
		
		if(!url.startsWith("http://") && !url.startsWith("https://")) { 
			
			uri = Uri.parse( "http://" + url );
		} else {
			uri = Uri.parse( url );
		}
		
		Intent intent = new Intent( Intent.ACTION_VIEW );
		
		intent.setData( uri );
		// When no app can handle ACTION_VIEW, the stack trace is printed and the method returns
		// without error.
		try
		{
			
            startActivity( intent );
		}
		catch ( ActivityNotFoundException e )
		{
			e.printStackTrace();
		}
	}
	
	
}
