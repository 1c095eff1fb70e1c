/*
 * Form row that shows a single image. The image view is looked up in the inflated image layout,
 * and the first row's value attribute is used as a URL and handed to the controller's image
 * loader.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.ServiceException;

import java.util.List;

public class ImageRow extends FormSection {
  private ImageView imageView;

  public ImageRow(FormLayout layout, List<InputValidator> validators) throws ServiceException {
    super(layout, validators);
    imageView = (ImageView) getContentView().findViewById(ViewIds.image);
    loadImage();
  }

  private void loadImage() {
    InputControl row = getRows().get(0);
    InputValidator validator = row.getValidator();
    String url = validator.getAttributes().getValue();
    // A null or empty value leaves the image view as inflated; only a non-empty URL is sent to the
    // loader.
    if (url != null && !url.equals("")) {
      getModel().getImageLoader().displayImage(imageView, url);
    }
  }

  @Override
  protected View createContent() {
    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    return layoutInflater.inflate(LayoutResourceIds.input_image, null);
  }

}
