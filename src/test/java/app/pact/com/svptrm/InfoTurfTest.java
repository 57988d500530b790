package app.pact.com.svptrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;

/** InfoTurf menu, calendar, track documents, news, live streams and the viewers. */
@RunWith(RobolectricTestRunner.class)
public class InfoTurfTest {
    private static final String SRV = "http://127.0.0.1:18089";
    /**
     * Today's date on the local clock, formatted yyyyMMdd, taken when the test instance is built;
     * tests match the app's date extras against it, followed by a space and a time.
     */
    private final String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void setUp() throws Exception {
        // Reseeding on every run keeps list contents and counts the same whatever order the tests
        // run in.
        Host.server();
    }

    @Test
    public void mainMenuInfoTurfOffersCalendarAndNews() throws Exception {
        // Host.open runs the activity through setup (create, start, resume) with these extras
        // before the list is read.
        MenuActivity main = Host.open(MenuActivity.class, new Intent()
                .putExtra("_idUsuario", 1).putExtra("_usuario", "jugador").putExtra("_direccionLlamada", "->"));
        // The menu rows come from a background call, so the list is polled for up to 10 s rather
        // than read at once.
        Host.waitFor(() -> listed(main, R.id.lvLista).contains("InfoTurf"), 10000);
        tapRow(main, R.id.lvLista, "InfoTurf");
        // Host.next waits for the intent the tap started and opens that activity class with the
        // same intent.
        Activity menu = Host.next(main, 1000);
        // Exact equality checks both the order and that there are exactly two rows.
        assertEquals("Calendario\nNoticias\n", listed(menu, R.id.lvLista));

        tapRow(menu, R.id.lvLista, "Noticias");
        // getNextStartedActivity consumes the intent, so the Calendario tap below is read as a
        // separate intent and not this one.
        Intent news = shadowOf(menu).getNextStartedActivity();
        assertEquals(NoticiasInfoTurfActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(1, news.getIntExtra("_empresa", 0));
        // The date extra must start with today's date and a space, that is, a date and a time.
        assertTrue(news.getStringExtra("_fechaHasta").startsWith(hoy + " "));
        tapRow(menu, R.id.lvLista, "Calendario");
        assertEquals(Calendario2InfoTurfActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calendarListsTodayOnAndAnItemOpensItsPage() throws Exception {
        Activity dias = Host.open(Calendario2InfoTurfActivity.class, null);
        // listed returns "" both when the adapter is still null and when it has no rows, so this
        // waits for real rows.
        Host.waitFor(() -> !listed(dias, R.id.lvCalendario2).isEmpty(), 10000);
        String l = listed(dias, R.id.lvCalendario2);
        // Passing the list as the assertion message shows its rows when the check fails.
        assertTrue(l, l.contains("Jornada de hoy") && l.contains("Programa de mañana"));
        // The calendar starts from today: the past entry must not appear.
        assertFalse(l, l.contains("Reunión de ayer"));

        tapRow(dias, R.id.lvCalendario2, "Jornada de hoy");
        Activity grupos = Host.next(dias, 1000);
        Host.waitFor(() -> !listed(grupos, R.id.lvCalendario2_2).isEmpty(), 10000);
        assertEquals(2, ((ListView) grupos.findViewById(R.id.lvCalendario2_2)).getAdapter().getCount());
        tapRow(grupos, R.id.lvCalendario2_2, "Palermo");
        Activity items = Host.next(grupos, 1000);
        Host.waitFor(() -> !listed(items, R.id.lvCalendario2_3).isEmpty(), 10000);
        assertEquals(6, ((ListView) items.findViewById(R.id.lvCalendario2_3)).getAdapter().getCount());

        tapRow(items, R.id.lvCalendario2_3, "Pronósticos de la jornada");
        Activity page = Host.next(items, 1000);
        assertEquals(SRV + "/docs/pronosticos-palermo.html", loaded(page));
    }

    @Test
    public void trackDocumentsOfTodayOpenInTheirViewers() throws Exception {
        // With _hipodromo 0 and an empty description, the screen does not list documents but
        // starts the track picker, naming itself as the screen to go on to.
        Activity sin = Host.open(HipodromosInfoActivity.class, svp().putExtra("_hipodromo", 0).putExtra("_hipodromoDescripcion", ""));
        Intent pick = shadowOf(sin).getNextStartedActivity();
        assertEquals(PedirHipodromoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("HipodromosInfoActivity", pick.getStringExtra("_siguienteActividad"));

        Activity docs = Host.open(HipodromosInfoActivity.class, svp().putExtra("_hipodromo", 1).putExtra("_hipodromoDescripcion", "Palermo"));
        Host.waitFor(() -> !listed(docs, R.id.lvLista).isEmpty(), 10000);
        String l = listed(docs, R.id.lvLista);
        assertTrue(l, l.contains("Programa oficial") && l.contains("Estadísticas de jockeys"));
        // Neither the excluded item nor yesterday's program may appear.
        assertFalse(l, l.contains("Retiros") || l.contains("Programa de ayer"));

        tapRow(docs, R.id.lvLista, "Estadísticas de jockeys");
        assertEquals(SRV + "/docs/estadisticas-jockeys.html", loaded(Host.next(docs, 1000)));
        tapRow(docs, R.id.lvLista, "Programa oficial");
        // The PDF is not loaded directly; the web view's address ends with "url=" followed by the
        // PDF's address.
        assertTrue(loaded(Host.next(docs, 1000)).endsWith("url=" + SRV + "/media/hipodromo1-programa.pdf"));
    }

    @Test
    public void newsListsOnlyPublishedItemsWithTheirImages() throws Exception {
        // Registers Picasso's content provider so Picasso can get its context under Robolectric
        // before the news adapter uses it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity menu = Host.open(MenuInfoTurfActivity.class, null);
        tapRow(menu, R.id.lvLista, "Noticias");
        Activity news = Host.next(menu, 1000);
        Host.waitFor(() -> !listed(news, R.id.lvVista).isEmpty(), 10000);
        // Passing a text view id reads only each row's title view, ignoring dates or other texts
        // in the row.
        assertEquals("Gran Premio Nacional: 14 inscriptos\nNuevo horario de la primera carrera\n",
                listed(news, R.id.lvVista, R.id.txtTituloNoticia));
        ListView lv = news.findViewById(R.id.lvVista);
        // Each poll advances the clock 200 ms so the delayed batch is posted; the class is
        // compared by simple name since the check only needs to see Picasso's drawable in place.
        Host.waitFor(() -> { // Picasso delivers its batch of loaded images after a delay
            Host.later(200);
            return lv.getChildCount() > 0 && ((ImageView) lv.getChildAt(0).findViewById(R.id.imageNoticia)).getDrawable()
                    .getClass().getSimpleName().equals("PicassoDrawable");
        }, 10000);

        // tapRow matches a substring, so the prefix is enough to pick the row.
        tapRow(news, R.id.lvVista, "Gran Premio");
        assertEquals(SRV + "/docs/noticia-gran-premio.html", loaded(Host.next(news, 1000)));
    }

    @Test
    public void liveListOpensTheYouTubeViewerWithBalance() throws Exception {
        Activity list = Host.open(TransmisionEnVivoActivity.class, new Intent().putExtra("_numeroConexion", 1)
                .putExtra("_title", "Apostar").putExtra("_usuario", "jugador").putExtra("_direccionLlamada", "->"));
        Host.waitFor(() -> !listed(list, R.id.lvLista).isEmpty(), 10000);
        String l = listed(list, R.id.lvLista);
        assertTrue(l, l.contains("Palermo en vivo") && l.contains("La Plata en vivo"));
        assertFalse(l, l.contains("San Isidro"));

        tapRow(list, R.id.lvLista, "La Plata en vivo");
        Activity visor = Host.next(list, 1000);
        // Runs the viewer's posted work so the player view has its video set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerView yt = visor.findViewById(R.id.youtube_player);
        assertEquals("svpLaPlata1", yt.getVideoId());
        assertTrue(yt.isPlaying());
        // The balance is shown with a dot for thousands and a comma for decimals.
        assertTrue(Host.texts(visor).contains("5.000,00"));
    }

    @Test
    public void trackLiveStreamLoadsItsPage() throws Exception {
        Activity visor = Host.open(TransmisionEnVivo2VisorActivity.class, svp().putExtra("_hipodromo", 2)
                .putExtra("_hipodromoDescripcion", "San Isidro"));
        // The viewer loads its page only after a background answer, so this waits until a URL has
        // been requested.
        Host.waitFor(() -> loaded(visor) != null, 10000);
        assertEquals(SRV + "/docs/envivo-sanisidro.html", loaded(visor));
    }

    @Test
    public void audioItemPlaysItsUrl() throws Exception {
        String url = SRV + "/media/comentarios-palermo.mp3";
        // Registers the source with the shadow player (duration 5000 ms, no preparation delay) so
        // setting it as the data source succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the app creates; a one-element array lets the lambda assign it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        Activity audio = item("Comentarios de la jornada (audio)");
        assertTrue(Host.texts(audio).contains("Comentarios de la jornada (audio)"));

        Host.tap(audio, R.id.btnPlay);
        // The player reaches STARTED only after preparing, so the state is polled rather than
        // checked right after the tap.
        Host.waitFor(() -> shadowOf(player[0]).getState() == ShadowMediaPlayer.State.STARTED, 10000);
        assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
    }

    @Test
    public void pdfItemOpensItsUrl() throws Exception {
        // Same check as the track documents: the PDF address is passed after "url=".
        String url = loaded(item("Programa oficial (PDF)"));
        assertTrue(url, url.endsWith("url=" + SRV + "/media/programa-palermo.pdf"));
    }

    @Test
    public void videoItemsPlayOnYouTubeOrFromTheirUrl() throws Exception {
        Activity yt = item("Resumen de la semana (YouTube)");
        // Runs posted work so the YouTube view has received its video id.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("svpResumen1", ((YouTubePlayerView) yt.findViewById(R.id.youtube_player)).getVideoId());

        Activity video = item("Llegada del clásico (video)");
        assertEquals(SRV + "/media/llegada-clasico.mp4",
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
    }

    // ---------------------------------------------------------------------------------------------

    /** The extras MenuSVP / PedirHipodromo send to the SVP screens (jugador, entity connection 1). */
    private static Intent svp() {
        // No _hipodromo extra here; each caller adds the track.
        return new Intent().putExtra("_numeroConexion", 1).putExtra("_title", "Para Estudiar").putExtra("_usuario", "jugador");
    }

    /** Opens today's Palermo items as Calendario2_2 does, taps the item and opens its viewer. */
    private Activity item(String descripcion) throws Exception {
        // Passes the extras Calendario2_2 would send for today's Palermo group, with the date at
        // midnight.
        Activity items = Host.open(Calendario2_3InfoTurfActivity.class, new Intent().putExtra("_empresa", 1)
                .putExtra("_fecha", hoy + " 00:00:00").putExtra("_idCalendario", 2).putExtra("_idCalendarioGroup1", 1));
        Host.waitFor(() -> !listed(items, R.id.lvCalendario2_3).isEmpty(), 10000);
        tapRow(items, R.id.lvCalendario2_3, descripcion);
        return Host.next(items, 1000);
    }

    /** What the screen's web view was last asked to load. */
    private static String loaded(Activity act) {
        // Null until the web view has been asked to load something, which
        // trackLiveStreamLoadsItsPage relies on.
        return shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The rows of a list as text, one line per row (all its texts, or those of view textId). */
    private static String listed(Activity act, int listId, int... textId) {
        // Rows are built fresh from the adapter with no recycled view, so rows that would be off
        // screen are counted too.
        ListView lv = act.findViewById(listId);
        ListAdapter a = lv.getAdapter();
        StringBuilder sb = new StringBuilder();
        // A null adapter gives an empty string instead of failing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            // Only the first text id is used; without one, a row with texts "Palermo" and "12:00"
            // gives "Palermo | 12:00".
            sb.append(textId.length > 0 ? ((TextView) row.findViewById(textId[0])).getText() : texts(row)).append('\n');
        }
        return sb.toString();
    }

    private static String texts(View v) {
        // A text view yields its text even when empty; the parent drops empty pieces when joining.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // Separators go only between non-empty pieces, so no leading " | " appears. Unlike
                // Host.collect, hidden views are not skipped.
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(t);
            }
        }
        return sb.toString();
    }

    /** The user taps the first row of the list that shows text. */
    private static void tapRow(Activity act, int listId, String text) {
        // Rows are searched in adapter order and the first match wins.
        ListView lv = act.findViewById(listId);
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            if (texts(row).contains(text)) {
                // The click goes through the list with a freshly built row, its position and the
                // adapter's id, as the list's item click listener expects.
                lv.performItemClick(row, i, a.getItemId(i));
                // Runs what the click posted, such as starting the next screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message lists every row so a wrong label or missing seed row is visible.
        throw new AssertionError("no row with '" + text + "' in " + listed(act, listId));
    }
}
