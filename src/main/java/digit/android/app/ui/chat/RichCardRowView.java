/*
 * Base class for chat rich card rows: subclasses override only the hooks they need. A static
 * factory maps a row's template to the class in this package named template + "View" and builds it
 * by reflection. isValidRow and allRowsHaveValidView check that a template resolves before
 * loading. Clicks go to the InteractionHandler given through setInteractionHandler, which
 * subclasses null-check before use.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import digit.android.app.BaseApplication;
import digit.android.app.DigitAnalytics;
import digit.android.app.api.messages.RichCardRow;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class RichCardRowView extends LinearLayout {
  /**
   * Receives row clicks: an actionable row's action string or a mubble's command label.
   */
  interface InteractionHandler {
    void clickedActionableText(String action);
    void clickedMubbleCommandText(String command);
  }

  private static String richCardTemplatePackageName = "digit.android.app.ui.chat";
  InteractionHandler mInteractionHandler;

  public void setInteractionHandler(InteractionHandler interactionHandler) {
    mInteractionHandler = interactionHandler;
  }

  /**
   * Rows built with their data override this no-arg form, while rows fed by a view holder override
   * the one-arg form below; both defaults only log.
   */
  public void updateFromData() {
    Log.d("RichCardRowView", "Must Override updateFromData");
  }

  public void updateFromData(RichCardRow data) {
    Log.d("RichCardRowView", "Must Override updateFromData");
  }

  public void setIsLastRow() {
    // Optionally defined in subview.
  }

  public void setShouldAnimate(boolean shouldAnimate) {
    // Optionally defined in subview.
  }

  public void setStyles() {
    // Optionally defined in subview.
  }

  public void assignToLabel() {
    // Optionally defined in subview.
  }

  public void configureForLedger() {
    // Optionally defined in subview.
  }

  public boolean shouldRemoveParentBorder() {
    // Optionally defined in subview.
    return false;
  }

  public RichCardRowView(Context context) {
    super(context);
  }

  /**
   * rowData is ignored and the application context is used.
   */
  public RichCardRowView(RichCardRow rowData) {
    super(BaseApplication.context);
  }

  /**
   * True only for a non-empty list in which every template resolves to a class. The loop stops at
   * the first invalid row, and an empty list returns false because the loop never runs.
   */
  public static boolean allRowsHaveValidView(List<RichCardRow> rows) {
    int rowsSize = rows.size();

    boolean allRowsValid = false;
    for (int i = 0; i < rowsSize; i++) {
      boolean thisRowIsValid = isValidRow(rows.get(i));
      if (thisRowIsValid) {
        if (i == rowsSize - 1) allRowsValid = true;
      } else {
        break;
      }
    }

    return allRowsValid;
  }

  /**
   * Checks only that the class exists, not that it has the constructor loadRowView needs, so a
   * valid row can still load as null.
   */
  public static boolean isValidRow(RichCardRow richCardRow) {
    boolean hasClassForTemplate = false;
    try {
      hasClassForTemplate = uncheckedKlassForTemplate(richCardRow.template()) != null;
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }

    return hasClassForTemplate;
  }

  /**
   * Needs a declared (Context, RichCardRow) constructor; template "Goalmoji", for example,
   * resolves to digit.android.app.ui.chat.GoalmojiView. Any reflection failure is logged as a
   * non-fatal, and null is returned.
   */
  public static RichCardRowView loadRowView(RichCardRow richCardRow) {
    try {
      Class<RichCardRowView> klass = uncheckedKlassForTemplate(richCardRow.template());
      Constructor<RichCardRowView> constructor = klass.getDeclaredConstructor(Context.class, RichCardRow.class);
      return constructor.newInstance(BaseApplication.context, richCardRow);
    } catch (ClassNotFoundException e) {
      logException(e);
    } catch (NoSuchMethodException e) {
      logException(e);
    } catch (InstantiationException e) {
      logException(e);
    } catch (IllegalAccessException e) {
      logException(e);
    } catch (InvocationTargetException e) {
      logException(e);
    }

    return null;
  }

  private static void logException(Exception e) {
    DigitAnalytics.getInstance().logNonFatal(e.toString());
  }

  private static Class<RichCardRowView> uncheckedKlassForTemplate(String template) throws ClassNotFoundException {
    return (Class<RichCardRowView>) Class.forName(getRichCardTemplate(template));
  }

  /**
   * Builds the fully qualified class name, e.g. "Mubble" becomes
   * digit.android.app.ui.chat.MubbleView.
   */
  private static String getRichCardTemplate(String template) {
    return richCardTemplatePackageName
        + "."
        + template
        + "View";
  }
}
