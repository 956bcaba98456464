package fr.quanenix.finances.cp.utils.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Impression du contenu d'un JEditorPane (page html affichée), page par page.
 */
public class HtmlPrinter {

	/**
	 * Affiche le dialogue d'impression ; rend le travail d'impression, ou null si l'utilisateur
	 * annule.
	 */
	public PrinterJob showPrintDialog() {
		PrinterJob job = PrinterJob.getPrinterJob();
		return job.printDialog() ? job : null;
	}

	/**
	 * Imprime le panneau tel qu'il est affiché, réduit à la largeur de la page si besoin. Rien
	 * n'est fait si job est null (impression annulée).
	 */
	public void printJEditorPane(final JEditorPane pane, PrinterJob job) {
		if (job == null)
			return;
		job.setPrintable(new Printable() {
			public int print(Graphics g, PageFormat pf, int pageIndex) {
				if (pane.getWidth() <= 0 || pane.getHeight() <= 0)
					return NO_SUCH_PAGE;
				double scale = Math.min(1.0, pf.getImageableWidth() / pane.getWidth());
				double pageHeight = pf.getImageableHeight() / scale;
				if (pageIndex * pageHeight >= pane.getHeight())
					return NO_SUCH_PAGE;
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(pf.getImageableX(), pf.getImageableY());
				g2.scale(scale, scale);
				// On décale le panneau pour amener la page voulue en haut de la feuille.
				g2.translate(0, -pageIndex * pageHeight);
				g2.clipRect(0, (int) (pageIndex * pageHeight), pane.getWidth(),
						(int) Math.ceil(pageHeight));
				pane.print(g2);
				return PAGE_EXISTS;
			}
		});
		try {
			job.print();
		} catch (PrinterException pEx) {
			new DisplayExceptionDlg((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, pane),
					pEx);
		}
	}
}
