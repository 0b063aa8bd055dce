package cynotor.immnavigator;

import android.os.Handler;
import android.os.Message;

/**
 * FileExplorerList's handler: 13 is sent by AvatarSaveListener once the avatar is stored and
 * published, and closes the browser.
 */
final class FileExplorerHandler extends Handler {
	final FileExplorerList fileList;

	FileExplorerHandler(FileExplorerList fileList) {
		this.fileList = fileList;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 13:
			fileList.finish();
			break;
		}
	}
}
