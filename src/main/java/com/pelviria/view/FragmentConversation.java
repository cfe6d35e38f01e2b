/*
 * Shows the conversation list with an empty-state view and a button that opens a random-chat
 * search. Tapping a row opens the chat for that conversation and, when hosted by ActivityHome,
 * asks it to show ads. A long press records the row as the selected conversation before the
 * registered context menu opens. The menu's delete item removes that conversation's messages from
 * the database.
 */
package com.pelviria.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviria.MekaApplication;
import com.pelviria.R;
import com.pelviria.adapter.ConversationListAdapter;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.model.Conversation;

public class FragmentConversation extends Fragment {

    private static FragmentConversation mInstance;

    /**
     * Lazily creates one shared fragment, which later calls return.
     */
    public static FragmentConversation getInstance() {
        if (mInstance == null) {
            mInstance = new FragmentConversation();
        }
        return mInstance;
    }

    ConversationListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);

        ListView lvConversations = (ListView) view.findViewById(R.id.lvMessage);
        // The list shows layoutEmpty in its place while the adapter has no rows.
        lvConversations.setEmptyView(view.findViewById(R.id.layoutEmpty));
        adapter = new ConversationListAdapter(getActivity());
        lvConversations.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        view.findViewById(R.id.btnStartRandomChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityFindRandom.class));
            }
        });

        lvConversations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ActivityChat.class);
                intent.putExtra("jid", ((Conversation) adapter.getItem(i)).getConversationId());
                startActivity(intent);
                if (getActivity() != null && getActivity() instanceof ActivityHome) {
                    ((ActivityHome) getActivity()).showAds();
                }
            }
        });

        lvConversations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false leaves the long press unconsumed, so the ListView goes on to
                // open the context menu registered below. By then the selection is already stored.
                adapter.setSelectedConversation(((Conversation) adapter.getItem(i)));
                return false;
            }
        });
        registerForContextMenu(lvConversations);

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The Delete title is tinted colorPrimaryDark over its full length with a span.
        SpannableString titleDelete = new SpannableString(MekaApplication.getContext().getString(R.string.delete));
        titleDelete.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorPrimaryDark)),
                0, titleDelete.length(), 0);

        menu.add(Menu.NONE, R.id.menu_delete, Menu.NONE, titleDelete);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Relies on the long-press listener having stored the selected conversation before
                // this menu item is chosen.
                DatabaseHelper.getInstance().deleteMessageByConversationId(adapter.getSelectedConversation().getConversationId());
                break;
            default:
                // Items this fragment did not add go to the default handling, and its result is
                // returned.
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

}
