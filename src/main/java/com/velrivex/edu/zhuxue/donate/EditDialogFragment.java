/*
 * Shows a dialog for editing a count. It starts with the num argument, and the user can step it up
 * or down or type it. On submit it passes the text and the i argument to the OnNumberrCompleted
 * callback and then dismisses; cancel dismisses without calling the callback. The arguments bundle
 * must hold both num and i, because initData and the submit handler call toString on them
 * directly.
 */
package com.velrivex.edu.zhuxue.donate;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

public class EditDialogFragment extends DialogFragment {
    private View view;
    private ImageView increaseView;
    private ImageView decreaseView;
    private EditText numView;
    private TextView cancel;
    private TextView submit;
    public OnNumberrCompleted mNumberrCompleted;

    /**
     * Must be set before submit is tapped; the submit handler calls it without a null check.
     * MaterAdapter sets it again on a dialog restored after a rotation.
     */
    public void setmNumberrCompleted(OnNumberrCompleted mNumberrCompleted)
    {
        this.mNumberrCompleted=mNumberrCompleted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           view= inflater.inflate(R.layout.fragment_edit_dialog, container, false);
                // initView must run before initData and addListener, which use the views it finds.
                initView(view);
                initData();
                addListener();

        return view;
    }

    private void addListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the text as typed rather than through readNum, so an empty or non-numeric
                // entry reaches the callback unchanged; the i argument is returned as a string
                // alongside it.
                mNumberrCompleted.inputNumberCompleted(numView.getText().toString(),EditDialogFragment.this.getArguments().get("i").toString());
                dismiss();
            }
        });
        increaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or unreadable number counts as 0. Decrease stops at zero, as the row's
                // button does.
                int num=readNum(numView.getText().toString());
                // For example 3 becomes 4 and an empty field becomes 1; Integer.MAX_VALUE wraps to
                // Integer.MIN_VALUE.
                ++num;
                numView.setText(num+"");
            }
        });
        decreaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num=readNum(numView.getText().toString());
                // 0 stays 0, and text such as "abc" reads as 0 and so also stays 0.
                if (num>0) --num;
                numView.setText(num+"");
            }
        });
    }

    /**
     * The count typed in the field; an empty or unreadable one counts as 0.
     */
    static int readNum(String numStr)
    {
        try {
            // Integer.parseInt rejects spaces and values beyond the int range, so " 5" or
            // "3000000000" also yield 0.
            return Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void initData() {
        // The field starts with num's string form; it is not checked to be a number until a step
        // button reads it.
        numView.setText(this.getArguments().get("num").toString());
    }

    private void initView(View view) {
        increaseView=(ImageView)view.findViewById(R.id.add);
        decreaseView=(ImageView)view.findViewById(R.id.remove);
        numView=(EditText)view.findViewById(R.id.num);
        cancel=(TextView)view.findViewById(R.id.md_tv2);
        submit=(TextView)view.findViewById(R.id.md_tv3);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the default dialog; its content comes from onCreateView.
        return super.onCreateDialog(savedInstanceState);
    }
}
