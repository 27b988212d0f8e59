/*
 * Confirmation dialog with a title and two text buttons whose labels the caller can set. The
 * three-string newInstance stores the texts in the fragment arguments, and onCreateDialog inflates
 * the layout, binds the views and puts each non-empty text over the layout's default. Button
 * clicks go to a DeleteClickListener with 0 for cancel and 1 for ensure, and other cancels go to a
 * DeleteCancelListener. A button click does not dismiss the dialog; that is left to the listener.
 */
package com.melvivan.utman.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;

public class MainDeleteGameDialog extends AppCompatDialogFragment {
    @BindView(R.id.delete_cancel)
    AppCompatTextView mDeleteCancel;
    @BindView(R.id.delete_ensure)
    AppCompatTextView mDeleteEnsure;
    @BindView(R.id.delete_title)
    AppCompatTextView mDeleteTitle;

    private  DeleteClickListener clickListener;
    private  DeleteCancelListener cancelListener;

    public static MainDeleteGameDialog newInstance() {
        return new MainDeleteGameDialog();
    }


    /**
     * The keys must match those read in onCreateDialog; keeping the texts in the arguments lets
     * them survive the fragment being recreated.
     */
    public static MainDeleteGameDialog newInstance(String title,String cancleWords, String ensureWords){
        MainDeleteGameDialog dialog  = newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("MainDeleteGameDialog_title",title);
        bundle.putString("MainDeleteGameDialog_cancel",cancleWords);
        bundle.putString("MainDeleteGameDialog_ensure",ensureWords);
        dialog.setArguments(bundle);
        return  dialog;


    }

    @OnClick({R.id.delete_cancel,R.id.delete_ensure})
   void onViewClick(View view){
        switch(view.getId()){
            case R.id.delete_cancel:
                if (clickListener!=null){
                    clickListener.onClick(this, 0);
                }
            break;
            case R.id.delete_ensure:
                if (clickListener!=null){
                    clickListener.onClick(this, 1);
                }
            break;
            default:
                Logger.logMessage("MainDeleteGameDialog","some click not handle");
            break;

        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity the plain default Dialog is returned and no view is bound, so the
        // three fields stay unset.
        if (getActivity()!=null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.main_game_delete_dialog,null);
            ButterKnife.bind(this, view);

            if (getArguments()!=null){
                String title = getArguments().getString("MainDeleteGameDialog_title");
                String cancelWords = getArguments().getString("MainDeleteGameDialog_cancel");
                String ensureWords = getArguments().getString("MainDeleteGameDialog_ensure");
                // A null or empty text keeps whatever the layout shows.
                if (!TextUtils.isEmpty(title) ){
                    mDeleteTitle.setText(title);
                }

                if (!TextUtils.isEmpty(cancelWords) ){
                    mDeleteCancel.setText(cancelWords);
                }

                if (!TextUtils.isEmpty(ensureWords) ){
                    mDeleteEnsure.setText(ensureWords);
                }
            }



            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .create();
        }
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the dialog is cancelled, such as by back press, and not by the two buttons.
        if (cancelListener!=null){
            cancelListener.onCancel(this);
        }

    }

    public MainDeleteGameDialog setClickListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }



     public MainDeleteGameDialog setCancelListener(DeleteCancelListener cancelListener){
        this.cancelListener = cancelListener;
        return this;
     }

     public interface DeleteClickListener{
        void onClick( MainDeleteGameDialog dialog, int which);

    }

    public interface DeleteCancelListener{
        void onCancel(MainDeleteGameDialog dialog);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // show commits a transaction, which throws once the host's state is saved; the fallback
        // adds the fragment with commitAllowingStateLoss so it is still shown, though it may be
        // missing after a restore.
        try {
            super.show(manager, tag);
        }catch (Exception e){
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }

    }
}
