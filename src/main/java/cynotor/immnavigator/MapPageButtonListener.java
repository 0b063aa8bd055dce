/*
 * The Prev and Next buttons step the member spinner one position back or forward; any other view
 * id does nothing.
 */
package cynotor.immnavigator;

import android.view.View;

final class MapPageButtonListener implements View.OnClickListener {
    final GroupMapView map;

    MapPageButtonListener(GroupMapView root) { map = root; }

    @Override
    public final void onClick(View view) {
        int index;

        switch (view.getId()) {
            case R.id.PrevButton:
                index = map.memberSpinner.getSelectedItemPosition();
                // No bounds check here; the member selection listener disables Prev at position 0
                // and Next at the last position.
                map.memberSpinner.setSelection(index - 1);
                break;

            case R.id.NextButton:
                index = map.memberSpinner.getSelectedItemPosition();
                map.memberSpinner.setSelection(index + 1);
                break;
        }

    }
}
