/*
 * Drives the Swing program end to end. Each test calls start, which runs Main.main on its own
 * thread, waits for each showing JDialog and fills it in and confirms it on the event thread, then
 * returns every JButton of the shown Main frame in component order. Tests then click those buttons
 * and check labels, enabled states, captured console output and the lines of the resultados file.
 * setUp and tearDown clear old results files, swap and restore System.out and System.err, and
 * dispose frames, so each test sees only its own run.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the program as its user does, through Main.main, answers its input dialogs and clicks
 * its buttons. Runs under a display (Xvfb) in target/, where the results files land.
 */
public class MainTest {
    /**
     * Autoflush PrintStreams over these buffers make each println readable by the assertions at
     * once.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();
    /**
     * Captured when the instance is built, before setUp replaces the streams; JUnit builds a fresh
     * instance per test.
     */
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;

    @Before
    public void setUp() throws Exception {
	// Removing earlier files lets results() see only this run's file, which the size and
	// empty-list checks rely on.
	for (Path file : results())
	    Files.delete(file);
	System.setOut(new PrintStream(console, true));
	System.setErr(new PrintStream(errors, true));
    }

    @After
    public void tearDown() {
	System.setOut(out);
	System.setErr(err);
	for (Frame frame : Frame.getFrames())
	    frame.dispose();
    }

    @Test
    public void setupLabelsTheButtonsAndOpensTheResultsFile() throws Exception {
	String before = Main.now();
	List<JButton> buttons = start("Si", "4", "No", "1");
	assertEquals(Arrays.asList("Si", "No", "Siguiente!"), texts(buttons));
	assertEnabled(buttons, true, true, false);
	assertEquals(1, results().size());
	// Strips "./resultados" and ".txt" from the path, leaving the stamp; fixed-width digit strings
	// compare as text in the same order as the times they encode.
	String stamp = results().get(0).toString().replaceAll("^./resultados(.*)\\.txt$", "$1");
	assertTrue(stamp, stamp.matches("[\\d_]{19}") && stamp.compareTo(before) >= 0
		&& stamp.compareTo(Main.now()) <= 0);
	assertEquals(Arrays.asList(), Files.readAllLines(results().get(0)));
    }

    @Test
    public void voteForALogsTheTallyAndLocksTheOptions() throws Exception {
	List<JButton> buttons = start("Si", "4", "No", "1");
	click(buttons.get(0));
	// The first click disables the option, so this doClick does nothing; the tally of 5, not 6,
	// shows it was ignored.
	click(buttons.get(0));
	assertEquals(Arrays.asList("Si:5 , No:1"), Files.readAllLines(results().get(0)));
	assertEquals("Si:5 , No:1" + System.lineSeparator(), console.toString());
	assertEnabled(buttons, false, false, true);
    }

    @Test
    public void voteForBLogsTheTally() throws Exception {
	List<JButton> buttons = start("Si", "4", "No", "1");
	click(buttons.get(1));
	assertEquals(Arrays.asList("Si:4 , No:2"), Files.readAllLines(results().get(0)));
    }

    @Test
    public void nextRoundUnlocksTheOptionsForTheNextVote() throws Exception {
	List<JButton> buttons = start("Si", "4", "No", "1");
	click(buttons.get(0));
	// Button 2 is "Siguiente!", which starts the next round.
	click(buttons.get(2));
	assertEnabled(buttons, true, true, false);
	click(buttons.get(1));
	assertEquals(Arrays.asList("Si:5 , No:1", "Si:5 , No:2"), Files.readAllLines(results().get(0)));
    }

    @Test
    public void countThatIsNotANumberSkipsTheRestOfSetup() throws Exception {
	// With no number to parse, setup stops after the second dialog, so the buttons keep their
	// default texts and no file is opened.
	List<JButton> buttons = start("Si", "tres");
	assertEquals(Arrays.asList("jButton1", "jButton2", "Siguiente!"), texts(buttons));
	assertEnabled(buttons, false, false, false);
	assertTrue(errors.toString(), errors.toString().contains("NumberFormatException"));
	assertEquals(Arrays.asList(), results());
    }

    /** Runs Main.main, answers each input dialog in turn and returns the shown window's buttons. */
    private static List<JButton> start(String... answers) throws Exception {
	// Input dialogs block main until answered, so main runs on its own thread while this one
	// answers them.
	FutureTask<Void> run = new FutureTask<>(() -> Main.main(new String[0]), null);
	new Thread(run).start();
	for (String answer : answers) {
	    JDialog dialog = null;
	    // Polls up to 100 times at 50 ms, about five seconds per dialog.
	    for (int i = 0; dialog == null && i < 100; i++) {
		Thread.sleep(50);
		for (Window window : Window.getWindows())
		    if (window instanceof JDialog && window.isShowing())
			dialog = (JDialog) window;
	    }
	    JDialog shown = dialog;
	    SwingUtilities.invokeAndWait(() -> {
		// The first text field and first button of an input dialog are its entry field and its
		// confirm button.
		find(shown, JTextField.class).get(0).setText(answer);
		find(shown, JButton.class).get(0).doClick();
	    });
	}
	// Waits at most five seconds for main to return; an exception thrown by main comes back
	// wrapped in ExecutionException and fails the test.
	run.get(5, TimeUnit.SECONDS);
	for (Frame frame : Frame.getFrames())
	    if (frame instanceof Main && frame.isShowing())
		return find(frame, JButton.class);
	throw new AssertionError("no window shown");
    }

    /**
     * Depth-first, parent before children, so buttons come back in layout order; a match that is
     * itself a Container is searched too.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
	List<T> found = new ArrayList<>();
	for (Component component : root.getComponents()) {
	    if (type.isInstance(component))
		found.add(type.cast(component));
	    if (component instanceof Container)
		found.addAll(find((Container) component, type));
	}
	return found;
    }

    private static void click(JButton button) throws Exception {
	SwingUtilities.invokeAndWait(button::doClick);
    }

    private static List<String> texts(List<JButton> buttons) {
	return buttons.stream().map(JButton::getText).collect(Collectors.toList());
    }

    private static void assertEnabled(List<JButton> buttons, Boolean... enabled) {
	assertEquals(Arrays.asList(enabled),
		buttons.stream().map(JButton::isEnabled).collect(Collectors.toList()));
    }

    private static List<Path> results() throws Exception {
	// Lists only the working directory, not subfolders; try-with-resources closes the directory
	// stream.
	try (Stream<Path> files = Files.list(Paths.get("."))) {
	    return files.filter(file -> file.getFileName().toString().startsWith("resultados"))
		    .collect(Collectors.toList());
	}
    }
}
