/*
 * Shows a 10 by 10 grid of buttons and referees a five-in-a-row game between a human Joueur marked
 * X and a computer Joueur marked O. A button's action command holds the mark placed on it, and an
 * empty command means a free cell. Both players read and write this shared board through
 * jPanelJeu. A click on a free cell places X and checks whether X won; if not, O replies and its
 * win is checked in turn.
 */
package fr.quanenix.finances.cp.outil.ui.ia;

import fr.quanenix.finances.cp.utils.ui.IhmFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Classe de plateau. Cree la feuille de jeu et coordonne les actions des joueurs. */
public class Plateau extends JFrame
{
  private static final long serialVersionUID = 3258413915443704633L;

  /** Couleur du fond des cases. */
  protected static Color BACK_COLOR = new Color(212, 208, 200);
  
  private static IhmFactory factory = IhmFactory.newInstance();

  /** Panneau principal de la fenetre. */
  JPanel contentPane;

  /** Panneau de contrôle. */
  JPanel buttonPane = new JPanel();

  /** Boutton d'effacement. */
  JButton jButtonEffacer;

  /** Bouton faisant jouer l'ordinateur. */
  JButton pbOrdi;

  /** Panneau de la grille de jeu. */
  JPanel jPanelJeu = new JPanel();

  /** Representation du joueur humain. */
  Joueur joueur = new Joueur("X", factory.getIconFromResource("fr/quanenix/finances/cp/outil/ui/resources/iconX.png"));

  /** Representation de l'IA (Joueur). */
  Joueur ordi = new Joueur("O", factory.getIconFromResource("fr/quanenix/finances/cp/outil/ui/resources/iconO.png"));

  /** Creation du jeu. */
  public Plateau()
  {
    super("Faire une ligne de 5 pions...");
    try
    {
      jbInit();

      // Exactly 100 buttons are added in row order, so Joueur reads component index i as column i
      // % 10 and row i / 10; changing this count breaks those index calculations.
      for (int i = 0; i < 100; i++)
      {
        JButton jbt = new JButton();
        jbt.setBackground(BACK_COLOR);
        jbt.setFont(new java.awt.Font("Dialog", Font.BOLD, 8));
        jbt.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jButton_actionPerformed(e);
          }
        });

        jPanelJeu.add(jbt, null);
      }

      // Centering uses the frame size set by pack() in jbInit, so it must come after that call.
      Dimension sSz = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension fSz = this.getSize();
      setLocation((sSz.width - fSz.width) / 2, (sSz.height - fSz.height) / 2);
      this.setVisible(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /** Initialisation et affichage de l'ensemble. */
  private void jbInit() throws Exception
  {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(new BorderLayout());

    jButtonEffacer = new JButton("Effacer");
    jButtonEffacer.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonEffacer_actionPerformed(e);
      }
    });

    jPanelJeu.setLayout(new GridLayout(10, 10));
    // The height is not capped while the width stays at 300.
    jPanelJeu.setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
    jPanelJeu.setMinimumSize(new Dimension(300, 100));
    jPanelJeu.setPreferredSize(new Dimension(300, 300));

    contentPane.add(buttonPane, BorderLayout.EAST);
    buttonPane.add(jButtonEffacer, null);

    contentPane.add(jPanelJeu, BorderLayout.CENTER);

    pack();
  }

  /** Action du joueur. */
  void jButton_actionPerformed(ActionEvent e)
  {
    JButton source = (JButton) e.getSource();

    // A marked cell has a non-empty action command, so a click on it is refused and no move is
    // played.
    if (source.getActionCommand().length() != 0)
    {
      JOptionPane.showMessageDialog(this, "Tricheur !");
      return;
    }

    source.setActionCommand(joueur.getMarque());
    source.setIcon(joueur.getIcon());
    // modelise also resets every cell background, which clears the white highlight of an earlier
    // win, before victoire reloads the board and looks for five in a row.
    joueur.modelise(jPanelJeu);
    if (joueur.victoire(jPanelJeu))
      termine(joueur.getMarque());
    else
    {
      // The computer moves only when the human move did not win, and it re-reads the board itself
      // because its own grid counts O as 1.
      ordi.joue(jPanelJeu);
      if (ordi.victoire(jPanelJeu))
        termine(ordi.getMarque());
    }
  }

  /** Action de reinitialisation. */
  void jButtonEffacer_actionPerformed(ActionEvent e)
  {
    // Clearing every action command to an empty string makes each cell count as free again for the
    // next modelise and victoire.
    for (int i = 0; i < jPanelJeu.getComponentCount(); i++)
    {
      ((JButton) jPanelJeu.getComponent(i)).setActionCommand("");
      ((JButton) jPanelJeu.getComponent(i)).setIcon(null);
      ((JButton) jPanelJeu.getComponent(i)).setForeground(Color.black);
      ((JButton) jPanelJeu.getComponent(i)).setBackground(BACK_COLOR);
    }
  }

  /** Action de victoire. */
  public void termine(String player)
  {
    String msg = "Bravo, vous avez gagné.";
    // Any mark other than X, such as the computer's O, selects the computer's victory message.
    if (!"X".equals(player)) {
      msg = "Yeap ! J'ai gagné !";
    }
    JOptionPane.showMessageDialog(this, msg, "Morpion",
        JOptionPane.INFORMATION_MESSAGE);
  }

  /** Action de l'IA Joueur. */
  void pbOrdi_actionPerformed(ActionEvent e)
  {
    // Lets the computer Joueur choose and mark a cell without waiting for a human move, then
    // checks for its win.
    ordi.joue(jPanelJeu);
    if (ordi.victoire(jPanelJeu))
      termine(ordi.getMarque());
  }

  /** Action du joueur humain. */
  void pbJoueur_actionPerformed(ActionEvent e)
  {
    joueur.joue(jPanelJeu);
    if (joueur.victoire(jPanelJeu))
      termine(joueur.getMarque());
  }
}
