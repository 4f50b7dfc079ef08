// Stand-in for the platform's card entry: a grid shown as cards; selecting a card makes it the entry's
// current row, and the client then sends the click on it (heard by the row-click listeners) once the
// current request is done.
package kd.bos.form.cardentry;

import java.util.ArrayList;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class CardEntry extends EntryGrid {

    public void selectCard(int row) {
        if (row < 0 || row >= view.getModel().getEntryRowCount(key)) {
            return;
        }
        selectRows(row);
        view.getModel().setEntryCurrentRowIndex(key, row);
        show("selected card", row);
        RowClickEvent event = new RowClickEvent(this, row);
        host.Host.get().later(() -> {
            for (RowClickEventListener listener : new ArrayList<>(getRowClickListeners())) {
                listener.entryRowClick(event);
            }
        });
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        show("row " + row + " visible " + visible, String.join(", ", keys));
    }
}
