/*
 * Runs a two-option vote counter window. Construction prompts for the two option names and their
 * starting counts, labels the first two buttons with those names, and opens a results file. Each
 * click on an option button adds one to its count and calls save, which logs the tally and locks
 * voting until the third button is pressed. The third button re-enables both option buttons for
 * the next vote.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Main extends JFrame {
    private JPanel panelCenter = new JPanel();
    PrintWriter output = null;
    private JButton jButton1 = new JButton();
    private JButton jButton2 = new JButton();
    private JButton jButton3 = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    int optA = 0;
    int optB = 0;
    String optAName = "";
    String optBName = "";

    public Main() {
	try {
	    jbInit();
	}
	catch (Exception e) {
	    e.printStackTrace();
	    jButton1.setEnabled(false);
	    jButton2.setEnabled(false);
	}
    }

    public static void main(String[] args) {
	Main frame = new Main();
	frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
	frame.setVisible(true);
    }

    /**
     * Formats the current local time with DATE_FORMAT_NOW. The pattern uses only underscores as
     * separators, so the result can go straight into a file name.
     */
    public static String now() {
	Calendar cal = Calendar.getInstance();
	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	return sdf.format(cal.getTime());
    }

    public final static String DATE_FORMAT_NOW = "yyyy_MM_dd_HH_mm_ss";

    private void jbInit() throws Exception {
	this.setResizable(false);
	this.getContentPane().setLayout(borderLayout1);
	// With a null layout, each button is placed only by its setBounds rectangle. The buttons sit
	// at y 0, 110 and 220, each 100 high, which leaves 10-pixel gaps inside the fixed 605x400
	// frame.
	panelCenter.setLayout(null);
	this.setSize(new Dimension(605, 400));
	this.setTitle("Main");
	jButton1.setBounds(new Rectangle(0, 0, 600, 100));
	jButton1.setText("jButton1");
	jButton2.setBounds(new Rectangle(0, 110, 600, 100));
	jButton2.setText("jButton2");
	jButton3.setBounds(new Rectangle(0, 220, 600, 100));
	jButton3.setText("Siguiente!");
	jButton3.setEnabled(false);
	this.getContentPane().add(panelCenter, BorderLayout.CENTER);
	jButton1.setPreferredSize(new Dimension(600, 100));
	jButton1.addActionListener(new java.awt.event.ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		jButton1_actionPerformed(e);
	    }
	});
	jButton2.setPreferredSize(new Dimension(600, 100));
	jButton2.addActionListener(new java.awt.event.ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		jButton2_actionPerformed(e);
	    }
	});
	jButton3.setPreferredSize(new Dimension(600, 100));
	jButton3.addActionListener(new java.awt.event.ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		jButton3_actionPerformed(e);
	    }
	});
	panelCenter.add(jButton1);
	panelCenter.add(jButton2);
	panelCenter.add(jButton3);
	// The dialogs run in order before the window is shown. A count that is not an integer makes
	// parseInt throw, and the constructor then prints the exception, skips the rest of setup and
	// locks both options, as no results file is open.
	optAName = JOptionPane.showInputDialog(this, "Ingrese la Opcion A");

	String optACant = JOptionPane.showInputDialog(this, "Ingrese Cantidad Inicial de la Opcion A", "0");
	optA = Integer.parseInt(optACant);
	optBName = JOptionPane.showInputDialog(this, "Ingrese la Opcion B");
	String optBCant = JOptionPane.showInputDialog(this, "Ingrese Cantidad Inicial de la Opcion B", "0");
	optB = Integer.parseInt(optBCant);
	jButton1.setText(optAName);
	jButton2.setText(optBName);
	// A new file is named from the timestamp, so each run started in a different second writes its
	// own file.
	output = new PrintWriter(new FileWriter("resultados" + now() + ".txt"));
    }

    private void jButton1_actionPerformed(ActionEvent e) {
	optA++;
	save();
    }

    /**
     * Writes a line such as "Si:3 , No:1" to the file and the console, then flushes so the line is
     * on disk at once. Disabling both option buttons allows one vote per round.
     */
    private void save() {
	output.println(optAName + ":" + optA + " , " + optBName + ":" + optB);
	System.out.println(optAName + ":" + optA + " , " + optBName + ":" + optB);
	output.flush();
	jButton1.setEnabled(false);
	jButton2.setEnabled(false);
	jButton3.setEnabled(true);
    }

    private void jButton2_actionPerformed(ActionEvent e) {
	optB++;
	save();
    }

    /**
     * Resets the buttons so a new vote can be cast.
     */
    private void jButton3_actionPerformed(ActionEvent e) {
	jButton1.setEnabled(true);
	jButton2.setEnabled(true);
	jButton3.setEnabled(false);
    }
}
