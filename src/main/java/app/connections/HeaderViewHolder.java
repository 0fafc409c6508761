/*
 * Holds a section header made of a title, an optional message and an optional top line. Each bind
 * sets all three, so a reused holder keeps nothing from its last use.
 */
package app.connections;

import android.view.View;
import android.widget.TextView;

import com.pelvivio.aps.tenk.R;

class HeaderViewHolder extends ConnectionViewHolder {

    private TextView titleView;
    private TextView messageView;
    private View topLine;

    HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_header_title);
        messageView = itemView.findViewById(R.id.tv_header_message);
        topLine = itemView.findViewById(R.id.view_top_line);
    }

    @Override
    int getViewType() {
        return 1;
    }


    public void bindTitle(boolean showLine, String title) {
        titleView.setText(title);
        messageView.setVisibility(View.GONE);
        topLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }

    /**
     * messageResId is a string resource id, which setText resolves to its text.
     */
    public void bindTitleAndMessage(boolean showLine, String title, int messageResId) {
        titleView.setText(title);
        messageView.setText(messageResId);
        messageView.setVisibility(View.VISIBLE);
        topLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }
}
