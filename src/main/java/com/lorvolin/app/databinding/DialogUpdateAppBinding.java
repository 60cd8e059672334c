// Written as view binding generates it for res/layout/dialog_update_app.xml, with the members DialogUtils uses.
package com.lorvolin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.lorvolin.app.R;

public final class DialogUpdateAppBinding {
  private final LinearLayout rootView;
  public final Button btnContinue;
  public final TextView description;
  public final TextView fileSize;
  public final ProgressBar progressBar;
  public final LinearLayout progressContainer;
  public final TextView progressText;
  public final TextView title;

  private DialogUpdateAppBinding(View root) {
    rootView = (LinearLayout) root;
    btnContinue = root.findViewById(R.id.btn_continue);
    description = root.findViewById(R.id.description);
    fileSize = root.findViewById(R.id.file_size);
    progressBar = root.findViewById(R.id.progress_bar);
    progressContainer = root.findViewById(R.id.progress_container);
    progressText = root.findViewById(R.id.progress_text);
    title = root.findViewById(R.id.title);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogUpdateAppBinding inflate(LayoutInflater inflater) {
    return new DialogUpdateAppBinding(inflater.inflate(R.layout.dialog_update_app, null, false));
  }
}
