package com.kk.kkfilemanager.Category.Favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.R;

/**
 * Lists the favourites. Picking a folder finishes with RESULT_OK and its path in extra
 * "favourite", which the home screen opens in the file browser; picking a file opens it.
 */
public class FavoriteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_activity);
        FavoriteManager favoriteManager = FavoriteManager.getInstance(this);
        favoriteManager.loadFavorites();
        final FavoriteAdapter adapter = new FavoriteAdapter(this, R.layout.favorite_item,
                favoriteManager.getFavorites(), new FileIconProvider(this));
        ListView list = (ListView) findViewById(R.id.favorite_list);
        list.setEmptyView(findViewById(R.id.favorite_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavoriteItem favorite = adapter.getItem(position);
                if (!favorite.fileItem.isDirectory) {
                    FileIntents.openFile(FavoriteActivity.this, favorite.path);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("favourite", favorite.path));
                finish();
            }
        });
    }
}
