/*
 * Shows a daily horoscope card. An AsyncTask loads RSS items for the card's feeds, and the card
 * stays hidden until a non-empty list arrives. The saved birthday then picks which item's title,
 * date and first description line are shown, along with that sign's image. The birthday is stored
 * in the "settings" preferences as millis and read once in the constructor into birthYear,
 * birthMonth and birthDay. The date-picker listeners change it by writing these fields and the
 * preference and then calling showSelectedSign, while the More and Less buttons switch between a
 * two-line fixed-height card and an expanded one.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.mobile.browser.rss.Item;
import com.seldedex.mobile.browser.rss.RSSDataChangeListener;
import com.seldedex.mobile.browser.utl.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AstrologyCard extends RssCardBase {

  /**
   * Set while a SignLoadTask runs and cleared in onPostExecute, so repeated scroll events start at
   * most one load at a time.
   */
  private boolean loading;
  /**
   * Handed to the DAO to format item dates; the constructor sets it to the time zone of a fresh
   * Calendar.
   */
  private final DateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
  /**
   * Keys are the first day after each sign in the current year, kept in insertion order so the
   * first key after a date gives its sign.
   */
  private final Map<Calendar, ZodiacSign> signDates = new LinkedHashMap<Calendar, ZodiacSign>();
  /**
   * Shared with DatePickerOkListener, which saves the picked birthday here.
   */
  SharedPreferences prefs;
  /**
   * Birthday fields use Calendar's zero-based month (January is 0); they seed the date picker and
   * are overwritten when the user confirms a date.
   */
  int birthYear;
  int birthMonth;
  int birthDay;
  /**
   * True only when a non-zero birthday was found in preferences at construction; decides whether a
   * finished load shows the sign.
   */
  private boolean hasBirthday;
  ImageView signImage;
  View birthdayView;
  View signView;

  public AstrologyCard(final Context context, final Bundle args) {
    super(context, args);
    // Each key's month index is one ahead of the real month: (year, 1, 20) is 20 February and
    // stands for 20 January, and (year, 12, 22) rolls over to 22 January of next year, standing
    // for 22 December. getSignForDate shifts the birthday the same way, so the keys stay in
    // ascending order.
    final int year = GregorianCalendar.getInstance().get(GregorianCalendar.YEAR);
    signDates.put(new GregorianCalendar(year, 1, 20), ZodiacSign.Capricorn);
    signDates.put(new GregorianCalendar(year, 2, 19), ZodiacSign.Aquarius);
    signDates.put(new GregorianCalendar(year, 3, 20), ZodiacSign.Pisces);
    signDates.put(new GregorianCalendar(year, 4, 20), ZodiacSign.Aries);
    signDates.put(new GregorianCalendar(year, 5, 21), ZodiacSign.Taurus);
    signDates.put(new GregorianCalendar(year, 6, 21),  ZodiacSign.Gemini);
    signDates.put(new GregorianCalendar(year, 7, 22), ZodiacSign.Cancer);
    signDates.put(new GregorianCalendar(year, 8, 23),  ZodiacSign.Leo);
    signDates.put(new GregorianCalendar(year, 9, 23),  ZodiacSign.Virgo);
    signDates.put(new GregorianCalendar(year, 10, 23),  ZodiacSign.Libra);
    signDates.put(new GregorianCalendar(year, 11, 22),  ZodiacSign.Scorpio);
    signDates.put(new GregorianCalendar(year, 12, 22), ZodiacSign.Sagittarius);
    dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
    prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);

    // Zero means no birthday was saved; userBirthday then stays at the current date, which becomes
    // the date picker's default.
    final Long birthdayMillis = prefs.getLong(
            "selectedBirthday",
            0L
    );
    final Calendar userBirthday = Calendar.getInstance();
    if (birthdayMillis != 0L) {
      userBirthday.setTimeInMillis(birthdayMillis);
      hasBirthday = true;
    }
    birthYear = userBirthday.get(Calendar.YEAR);
    birthMonth = userBirthday.get(Calendar.MONTH);
    birthDay = userBirthday.get(Calendar.DAY_OF_MONTH);

    // Inflating into this view must happen before any findViewById below.
    LayoutInflater.from(context).inflate(R.layout.astrology_card, this);
    cardView = (CardView) findViewById(R.id.rss_card);
    birthdayView = findViewById(R.id.astro_birthday);
    signView = findViewById(R.id.astro_sign);
    // The sign section starts hidden; showSelectedSign swaps it in for the birthday prompt.
    signView.setVisibility(View.GONE);
    signImage = (ImageView) findViewById(R.id.astro_image);
    findViewById(R.id.astro_more).setOnClickListener(new MoreClickListener(this));
    findViewById(R.id.astro_less).setOnClickListener(new LessClickListener(this));
    final PickDateClickListener pickDateListener = new PickDateClickListener(this);
    findViewById(R.id.astro_pick_date).setOnClickListener(pickDateListener);

    // The back button reopens the same date picker rather than returning to the prompt.
    findViewById(R.id.astro_back).setOnClickListener(pickDateListener);
    // The whole card stays hidden until a load returns items.
    setVisibility(View.GONE);
  }

  @Override
  protected final void createListener() {
    // RSS changes for this cardId reach RssChangeListener, which calls onScroll to reload.
    dataListener = new RSSDataChangeListener(cardId, new RssChangeListener(this));
  }

  @Override
  public final void onScroll(final int state) {
    // Loads when nothing is loaded yet or when the state's low bit is set. For example, state 0
    // with items present does nothing, while state 1 or 3 reloads.
    if ((items == null || (state & 1) == 1) && !loading) {
      loading = true;
      new SignLoadTask().execute();
    }
  }

  private final class SignLoadTask extends AsyncTask<Void, Void, List<Item>> {
    @Override
    protected List<Item> doInBackground(final Void... ignore) {
      // Runs off the UI thread; dao, feedUrls and feedCount come from the base class.
      return dao.getRSSItems(feedUrls, feedCount, dateFormat);
    }

    @Override
    protected void onPostExecute(final List<Item> result) {
      super.onPostExecute(result);
      // A null or empty result hides the card; earlier items are kept in the field but not shown.
      if (result != null && !result.isEmpty()) {
        items = result;
        if (! visible) { 
            setVisibility(View.VISIBLE); 
        }
        if (hasBirthday) {
          showSelectedSign();
        }
      } else {
        setVisibility(View.GONE);
      }
        // Cleared in both branches so a later scroll can retry after an empty load.
        loading = false;
    }
  }

  // Shows the horoscope entry and image of the sign for the selected birthday.
  void showSelectedSign() {
    // Does nothing until a load has filled items.
    if (items != null) {
      birthdayView.setVisibility(View.GONE);
      signView.setVisibility(View.VISIBLE);
      // The birthday is moved into the current year with its month shifted one ahead to match
      // signDates. For example, 10 January gives (year, 1, 10) = 10 February, which is before the
      // first key of 20 February, so the sign is Capricorn.
      ZodiacSign sign = getSignForDate(new GregorianCalendar(
              Calendar.getInstance().get(Calendar.YEAR),
              birthMonth + 1,
              birthDay
      ));
      // The enum name is matched against item titles, so feed titles must contain the names as
      // spelled in ZodiacSign.
      final String strSign = String.valueOf(sign);
      for (final Item item : items) {
        final String title = item.getTitle();
        // Only the first matching item is used; if none matches, the text views keep what they
        // showed before.
        if (!TextUtils.isEmpty(title) && title.contains(strSign)) {
          ((TextView) findViewById(R.id.astro_sign_name)).setText(strSign);
          ((TextView) findViewById(R.id.astro_sign_date)).setText(item.getPubDate());
          String description = Html.fromHtml(item.getDescription()).toString();
          // Keeps only the first line of the rendered HTML text; the More button raises the
          // visible line count, not the amount of text.
          if (description.contains("\n")) {
            description = description.substring(0, description.indexOf("\n"));
          }
          ((TextView) findViewById(R.id.astro_sign_detail)).setText(description);
          break;
        }
      }
      final int imageResourceId;
      switch (sign) {
        case Aries:
          imageResourceId = R.drawable.astro_aries;
          break;
        case Taurus:
          imageResourceId = R.drawable.astro_taurus;
          break;
        case Gemini:
          imageResourceId = R.drawable.astro_gemini;
          break;
        case Cancer:
          imageResourceId = R.drawable.astro_cancer;
          break;
        case Leo:
          imageResourceId = R.drawable.astro_leo;
          break;
        case Virgo:
          imageResourceId = R.drawable.astro_virgo;
          break;
        case Libra:
          imageResourceId = R.drawable.astro_libra;
          break;
        case Scorpio:
          imageResourceId = R.drawable.astro_scorpio;
          break;
        case Sagittarius:
          imageResourceId = R.drawable.astro_sagittarius;
          break;
        case Capricorn:
          imageResourceId = R.drawable.astro_capricorn;
          break;
        case Aquarius:
          imageResourceId = R.drawable.astro_aquarius;
          break;
        case Pisces:
          imageResourceId = R.drawable.astro_pisces;
          break;
        default:
          imageResourceId = 0;
          break;
      }
      final Picasso imageLoader = Picasso.with(context);
      // The zero check guards the default branch; with all twelve signs listed above it is not
      // reached.
      if (imageResourceId == 0) {
        throw new IllegalArgumentException("Resource ID must not be zero.");
      }
      // Picasso loads the drawable scaled to fit inside signImage, with no completion callback.
      imageLoader.load(imageResourceId).fit().centerInside().into(signImage, null);
      // A fixed color is multiplied over the loaded image.
      signImage.setColorFilter(
              654311423, PorterDuff.Mode.MULTIPLY
      );
    }
  }

  /**
   * true expands the card: it hides More, shows Less, allows up to 50 lines and lets the card wrap
   * its content. false restores two lines and the fixed astro_card_height dimension.
   */
  final void setSignViewState(final boolean showMore) {
    findViewById(R.id.astro_more).setVisibility(showMore ? View.GONE : View.VISIBLE);
    findViewById(R.id.astro_less).setVisibility(showMore ? View.VISIBLE : View.GONE);
    final TextView signDetail = ((TextView) findViewById(R.id.astro_sign_detail));
    signDetail.setMaxLines(showMore ? 50 : 2);
    cardView.getLayoutParams().height = showMore ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) getResources().getDimension(R.dimen.astro_card_height);
  }
    /**
     * Returns the first sign whose key date is after the given date; dates from the last key on
     * fall back to Capricorn.
     */
    private ZodiacSign getSignForDate(final Calendar selectedDate) {
      // Relies on the LinkedHashMap insertion order. For example, 15 December becomes (year, 12,
      // 15), which rolls to 15 January of next year, passes every earlier key and is before the
      // last one (22 January), giving Sagittarius. 25 December passes all keys and falls back to
      // Capricorn.
      for (final Calendar date : signDates.keySet()) {
        // The strict < puts a key's own day in the next sign. For example, 20 January maps to
        // (year, 1, 20), equal to the first key, so the loop moves on and returns Aquarius.
        if (selectedDate.getTimeInMillis() < date.getTimeInMillis()) {
          return signDates.get(date);
        }
      }
      return ZodiacSign.Capricorn;
    }

  enum ZodiacSign {
    Aries,
    Taurus,
    Gemini,
    Cancer,
    Leo,
    Virgo,
    Libra,
    Scorpio,
    Sagittarius,
    Capricorn,
    Aquarius,
    Pisces
  }
}
