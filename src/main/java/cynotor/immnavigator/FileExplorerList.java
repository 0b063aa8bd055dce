package cynotor.immnavigator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileExplorerList extends Activity {
        ListView listView;
        LinearLayout layout;
        ImageView imageView;
        Button button;
        boolean storageReadable =false;
        boolean storageWritable =false;
        File rootDir;
        List entries;
        SimpleAdapter adapter;
        static Handler handler = null;
        Bitmap photo=null;
        
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new FileExplorerHandler(this);

        layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        
        //Create and add the Image View to the layout
        imageView = new ImageView(this);
        imageView.setMaxHeight(64);
        imageView.setMaxWidth(64);
        
        imageView.setImageResource(R.drawable.photoframe);
        layout.addView(imageView);
        
        //Create & Add the button, add a click listener
        button = new Button(this);
        button.setText(getResources().getString(R.string.CONFIG_SET));
        layout.addView(button);
        button.setOnClickListener( new AvatarSaveListener(this));
    
        listView = new ListView(this);
        listView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT) );

        listView.setOnItemClickListener(new FileItemClickListener(this));
        layout.addView(listView);

    String state = Environment.getExternalStorageState();

    // Both flags stay false when no storage is mounted, and the list is left without an adapter.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
        // We can read and write the media
        storageWritable = true;
        storageReadable=true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        // We can only read the media
        storageReadable = true;
        storageWritable=false;
    } else {
        // Something else is wrong. It may be one of many other states, but all we need
        //  to know is we can neither read nor write
        storageWritable = false;
        storageReadable=false;
        return;
    }    
        
    entries = new ArrayList();
    rootDir = Environment.getExternalStorageDirectory();
    // listFiles returns null if the directory cannot be read; the list is then left empty.
    File[]files = rootDir.listFiles(new DirectoryFilter() );
    int i=0;
    //Will need to use a SimpleAdapter to manage the Folder icons in the file list. Here we build 
    // the adapter.
    for (i=0; files != null && i<files.length; i++){
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Folders get the folder icon and type 1; anything the filter lets through gets the image
        // icon and type 2.
        if(files[i].isDirectory()){
            map.put("icon", R.drawable.folder);
        }
        else{
            map.put("icon", R.drawable.pnglogo);
        }
        map.put("name", files[i].getName() );  
        
        if( files[i].isDirectory()){
            map.put("type", new Integer(1) );
        } else{
            map.put("type", new Integer(2) );
        }
        // Keeps the File itself in each row so the click listener can act on it.
        map.put("file", files[i]);  
        entries.add(map);
    }
    
    // This adapter is created and discarded; the SimpleAdapter below is the one shown.
    new ArrayAdapter<Map<String,Object>>(this,
            android.R.layout.simple_list_item_1, entries);
    
    //Create a Simple Adapter  to manage the icons on the file list. 
    adapter= new SimpleAdapter(this, entries, R.layout.filelist, new String[] {"icon", "name"}, 
            new int[]{R.id.FileImage, R.id.FileName01});

    //Set the list adapter
    listView.setAdapter(adapter);
    
    }
}
