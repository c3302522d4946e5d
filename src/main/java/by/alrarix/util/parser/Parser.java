/*
 * Downloads XML feeds from a URL and turns them into News, Podcast and Bank objects using
 * Android's SAX element tree. Each public parse method builds a RootElement path tree and attaches
 * listeners. Those listeners write element text into one working object that is local to that
 * call. For list feeds, a copy of that object is added to the result when each repeated element
 * ends. getInputStream opens the connection and Xml.parse fires the listeners in document order.
 * Parse and I/O errors are only logged, so callers get whatever was collected before the failure.
 */
package by.alrarix.util.parser;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import by.alrarix.entity.Bank;
import by.alrarix.entity.News;
import by.alrarix.entity.Podcast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Parser {

    /**
     * Element local names matched by the listeners. The same name, such as url or title, can mean
     * different fields depending on the parent element a method attaches it to.
     */
    private final static String ID = "id";
    private final static String AUTHOR = "author";
    private final static String URL = "url";
    private final static String TITLE = "title";
    private final static String EXTTITLE = "exttitle";
    private final static String SELL = "sell";
    private final static String BUY = "buy";
    private final static String EUR = "eur";
    private final static String RUR = "rur";
    private final static String USD = "usd";
    private final static String AUDIO = "audio";
    private final static String DATE = "date";
    private final static String VIDEO = "video";
    private final static String VIDEOS = "videos";
    private final static String SOUNDS = "sounds";
    private final static String TEXT = "text";
    private final static String PHOTO = "photo";
    private final static String DESCRIPTION = "description";



    /**
     * Formats story dates as day.month.year with a four-digit year. It is static and shared by
     * every call to parseAllNews, the only method that uses it.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");


    /**
     * Returns null when the connection cannot be opened; the error is only logged and callers pass
     * the result straight to Xml.parse, then close it.
     */
    private static InputStream getInputStream(String url) {

        InputStream in = null;
        try {
            URL uri  = new URL(url);
            // A malformed URL string raises MalformedURLException, which is an IOException. It
            // lands in the same catch and yields a null return, as a failed request does.
            URLConnection connection = uri.openConnection();
            in = connection.getInputStream();
        } catch (IOException e) {
            Log.e("Parser.getInputStream()", "Can't open a connection: may be some network problems.");
        }

        return in;
    }

    /**
     * Reads a feed shaped as newslist/news with id, title and photo children, and returns one News
     * per news element in document order. When parsing fails, the list holds only the stories
     * completed before the failure.
     */
    public static List<News> parseMainNews(String url) {

        // One working News is reused for every story. The listeners fill it field by field, and it
        // is snapshot at the end of each news element.
        final News currNews = new News();
        RootElement root = new RootElement("newslist");
        final List<News> newsList = new ArrayList<News>();
        // Android SAX matches by full path, so only news elements directly under newslist, and
        // their direct id, title and photo children, fire listeners.
        Element newsChild = root.getChild("news");
        newsChild.setEndElementListener(new ElementListener() {
            @Override
            public void end() {
                // The shared News is refreshed after each copy, so a story missing an id, title or
                // photo does not keep the value from the previous entry.
                newsList.add(currNews.copy());
                currNews.refresh();
            }

            @Override
            public void start(Attributes attributes) {
            }
        });
        newsChild.getChild(ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setId(Integer.parseInt(s));
            }
        });
        newsChild.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setTitle(s);
            }
        });
        newsChild.getChild(PHOTO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setImagePath(s);
            }
        });

        // Try-with-resources closes the stream after parsing. When getInputStream returned null,
        // Java skips the close step for the null resource.
        try (InputStream in = getInputStream(url)) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            // Both failure kinds are only logged, and the partly built list is still returned.
            Log.e("Can't parse the main news xml", e.getMessage());
        } catch (SAXException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        }

        return newsList;
    }

    /**
     * Reads a news/story feed with id, title, text, date and photo for each story, returning one
     * News per story. It is synchronized on the Parser class, so two calls of this method never
     * run at once and never use the shared date formatter together. The other parse methods are
     * not synchronized.
     */
    public synchronized static List<News> parseAllNews(String url) {

        Log.d("START PARSE NEWS LIST", "START!!!!!!");

        final News currNews = new News();
        RootElement root = new RootElement("news");
        final List<News> newsList = new ArrayList<News>();
        Element newsChild = root.getChild("story");
        newsChild.setEndElementListener(new ElementListener() {
            @Override
            public void end() {
                // Snapshot then reset, in the same cycle as parseMainNews, so the next story
                // starts from the refreshed object.
                newsList.add(currNews.copy());
                currNews.refresh();
            }

            @Override
            public void start(Attributes attributes) {

            }
        });
        newsChild.getChild(ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setId(Integer.parseInt(s));
            }
        });
        newsChild.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setTitle(s);
            }
        });
        newsChild.getChild(TEXT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setText(s);
            }
        });
        newsChild.getChild(DATE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                // The text is read as seconds since the Unix epoch and multiplied by 1000 because
                // Date takes milliseconds. For example, 90 becomes 90000 ms. The News keeps the
                // formatted string, not the number.
                Date date = new Date(Long.parseLong(s)*1000);
                currNews.setDate(sdf.format(date));
            }
        });
        newsChild.getChild(PHOTO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setImagePath(s);
            }
        });
        try (InputStream in = getInputStream(url)) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        } catch (SAXException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        }


        Log.d("START PARSE NEWS LIST", "END!!!!!!");
        return newsList;
    }

    /**
     * Reads a single story document into one News, including the audio and video links nested
     * under sounds and videos. Unlike the list parsers, it returns the working object itself,
     * holding whatever fields were set before any failure.
     */
    public static News parseOneNews (String url) {

        final News currNews = new News();
        // Both lists are set before parsing so the audio and video listeners have something to
        // append to. A story without sounds or videos leaves them empty rather than unset.
        currNews.setSounds(new ArrayList<String>());
        currNews.setVideos(new ArrayList<String>());
        RootElement root = new RootElement("story");
        // Only audio elements directly under story/sounds and video elements directly under
        // story/videos are collected. Each is appended in document order, so duplicates are kept.
        Element soundsRoot = root.getChild(SOUNDS);
        Element videosRoot = root.getChild(VIDEOS);
        root.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setTitle(s);
            }
        });
        root.getChild(EXTTITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setExttitle(s);
            }
        });
        root.getChild(AUTHOR).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setAuthor(s);
            }
        });
        root.getChild(URL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setUrl(s);
            }
        });
        root.getChild(TEXT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setText(s);
            }
        });
        root.getChild(PHOTO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.setImagePath(s);
            }
        });
        soundsRoot.getChild(AUDIO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.getSounds().add(s);
            }
        });
        videosRoot.getChild(VIDEO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currNews.getVideos().add(s);
            }
        });

        try (InputStream in = getInputStream(url)) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        } catch (SAXException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        }

        return currNews;
    }

    /**
     * Reads podcasts/podcast entries into Podcast objects. The description child becomes the text,
     * the direct url child becomes the audio path, and urls nested in archive are gathered into
     * the archive list.
     */
    public static List<Podcast> parsePodcasts (String url) {
        final Podcast currPodcast = new Podcast();
        // The archive list is created once, before parsing, for the listener on archive/url to
        // append to.
        currPodcast.setArchive(new ArrayList<String>());
        RootElement root = new RootElement("podcasts");
        final List<Podcast> podcastList = new ArrayList<Podcast>();
        Element podcastChild = root.getChild("podcast");
        Element archiveChild = podcastChild.getChild("archive");
        podcastChild.setEndElementListener(new ElementListener() {
            @Override
            public void end() {
                podcastList.add(currPodcast.copy());
                currPodcast.refresh();
            }

            @Override
            public void start(Attributes attributes) {
            }
        });
        podcastChild.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currPodcast.setTitle(s);
            }
        });
        podcastChild.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currPodcast.setText(s);
            }
        });
        podcastChild.getChild(URL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currPodcast.setAudioPath(s);
            }
        });
        podcastChild.getChild(PHOTO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currPodcast.setImagePath(s);
            }
        });
        // Because matching is by full path, podcast/archive/url is handled here and podcast/url
        // goes to the audio path listener. Archive links never overwrite the audio path.
        archiveChild.getChild(URL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currPodcast.getArchive().add(s);
            }
        });

        try (InputStream in = getInputStream(url)) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        } catch (SAXException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        }

        return podcastList;
    }

    /**
     * Reads rates/rate entries, each with a title and usd, eur and rur blocks holding sell and buy
     * values, into Bank objects. Rates are stored as the raw strings from the XML with no number
     * parsing, so any format the feed uses passes through unchanged.
     */
    public static List<Bank> parseBanks (String url) {

        final Bank currBank = new Bank();
        RootElement root = new RootElement("rates");
        final List<Bank> bankList = new ArrayList<Bank>();
        Element ratesChild = root.getChild("rate");
        // Each currency element gets its own sell and buy listeners. For example, rate/eur/sell
        // sets only the euro sell rate, and a sell element directly under rate matches none of
        // them.
        final Element rootUSD = ratesChild.getChild(USD);
        final Element rootEUR = ratesChild.getChild(EUR);
        final Element rootRUR = ratesChild.getChild(RUR);
        ratesChild.setEndElementListener(new ElementListener() {
            @Override
            public void end() {
                bankList.add(currBank.copy());

            }

            @Override
            public void start(Attributes attributes) {

            }
        });
        ratesChild.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currBank.setName(s);
            }
        });
        rootUSD.getChild(SELL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currBank.setUsdS(s);
            }
        });
        rootUSD.getChild(BUY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currBank.setUsdB(s);
            }
        });
        rootEUR.getChild(SELL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currBank.setEurS(s);
            }
        });
        rootEUR.getChild(BUY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currBank.setEurB(s);
            }
        });
        rootRUR.getChild(SELL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currBank.setRurS(s);
            }
        });
        rootRUR.getChild(BUY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currBank.setRurB(s);
            }
        });


        // Errors are logged as in the other parsers, and bankList is returned holding the rates
        // read up to that point.
        try (InputStream in = getInputStream(url)) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        } catch (SAXException e) {
            Log.e("Can't parse the main news xml", e.getMessage());
        }

        return bankList;
    }
}
