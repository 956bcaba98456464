package fr.quanenix.finances.cp.outil.ui.ia;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/** Classe de joueur. Representera un type de joueur dans un plateau. */
public class Joueur
{
  /** Vecteurs de direction (portee de 4 cases) autour d'une case du plateau. */
  private static int[][] dirX = new int[3][3];
  private static int[][] dirY = new int[3][3];

  /** Grille de jeu. */
  private int[][] grid = new int[10][10];

  /** Grille d'evaluation. */
  private int[][] score = new int[10][10];

  /** Type de pion joue. */
  private String mark;

  /** Dessin du pion joue. */
  private Icon icon;

  /** Initialisation de la classe. Calcule les vecteurs de direction autour d'une case. */
  static
  {
    // Each index i maps to column i%3 and row i/3 of the 3x3 tables, and each offset is -4, 0 or
    // +4. For example, i=0 gives (-4,-4), i=4 gives (0,0) and i=8 gives (4,4).
    for (int i = 0; i < 9; i++)
    {
      dirX[i % 3][i / 3] = 4 * (i % 3 - 1);
      dirY[i % 3][i / 3] = 4 * (i / 3 - 1);
    }
  }

  /** Construit un joueur. */
  public Joueur(String marque, Icon icone)
  {
    mark = marque;
    icon = icone;
  }

  /** Fonction centrale de jeu. */
  public void joue(JPanel jPanelJeu)
  {
    modelise(jPanelJeu);
    decide(jPanelJeu);
  }

  /** Calcule le signe d'un entier. */
  public int sgn(int n)
  {
    return n == 0 ? 0 : (n < 0 ? -1 : 1);
  }

  /** Compte le nombre de pions consecutifs du même type sur une plage donnée. */
  public int compte_pion(int x1, int y1, int x2, int y2, int jou)
  {
    // The start cell is not counted. Counting stops at the first cell that is off the board or
    // does not hold jou.
    boolean correct = true;
    int count = 0;

    while ((x1 != x2 || y1 != y2) && correct)
    {
      // This moves one cell toward (x2,y2) on each axis, so only horizontal, vertical and diagonal
      // ranges are walked.
      x1 += sgn(x2 - x1);
      y1 += sgn(y2 - y1);
      if (x1 >= 0 && x1 <= 9 && y1 >= 0 && y1 <= 9 && grid[x1][y1] == jou)
      {
        count++;
      }
      else
        correct = false;
    }

    return count;
  }

  /** Compte le nombre de cases du plateau sur une plage donnée. */
  public int compte_case(int x1, int y1, int x2, int y2)
  {
    boolean correct = true;
    int count = 0;

    // Both ends are counted if they lie on the board. For example, from (-4,y) to (4,y) this gives
    // 5, for cells 0 to 4.
    if (x1 >= 0 && x1 <= 9 && y1 >= 0 && y1 <= 9)
      count++;

    while (x1 != x2 || y1 != y2)
    {
      x1 += sgn(x2 - x1);
      y1 += sgn(y2 - y1);
      if (x1 >= 0 && x1 <= 9 && y1 >= 0 && y1 <= 9)
        count++;
    }

    return count;
  }

  /** Calcule la force d'un alignement. */
  public int evalue(int x1, int y1, int x2, int y2, int jou)
  {
    boolean correct = true;

    int total = 0;
    int step = 0;
    int origX = x1;
    int origY = y1;

    while ((x1 != x2 || y1 != y2) && correct)
    {
      x1 += sgn(x2 - x1);
      y1 += sgn(y2 - y1);
      step++;

      if (x1 >= 0 && x1 <= 9 && y1 >= 0 && y1 <= 9 && grid[x1][y1] == jou)
      {
        // The weight falls with distance: step 1 weighs 4 and step 4 weighs 1. Three own pieces at
        // steps 1 to 3 give 4+3+2=9. For jou=-1 the totals are negative.
        total += grid[x1][y1] * (5 - step);
      }
      else if (x1 >= 0 && x1 <= 9 && y1 >= 0 && y1 <= 9)
      {
        // An empty cell adds 0 and the walk goes on. A piece of the other sign adds its weighted
        // value, then the walk stops.
        correct = (grid[x1][y1] == 0);
        total += grid[x1][y1] * (5 - step);
      }
      else
      {
        correct = false;
      }
    }

    return total;
  }

  /** Calcule la longueur des alignements passant par le pion de la case (x, y). */
  public void valorise(int x, int y)
  {
    // Direction i (0 to 3) pairs with 8-i, its opposite vector. Each pass covers one full line
    // through (x,y): a diagonal, vertical, the other diagonal, then horizontal.
    for (int i = 0; i < 4; i++)
    {
      // The count starts at 1 for the piece on (x,y). With up to 4 on each side, the largest value
      // is 9.
      int cpt = 1;
      cpt += compte_pion(x, y, x + dirX[i % 3][i / 3], y + dirY[i % 3][i / 3],
          grid[x][y]);
      cpt += compte_pion(x, y, x + dirX[(8 - i) % 3][(8 - i) / 3], y
          + dirY[(8 - i) % 3][(8 - i) / 3], grid[x][y]);

      // The score keeps the longest run found over the four lines.
      if (cpt > Math.abs(score[x][y]))
        score[x][y] = cpt;
    }
  }

  /** Charge la grille depuis le panneau de jeu et efface la grille d'evaluation. */
  public void modelise(JPanel panel)
  {
    for (int i = 0; i < panel.getComponentCount(); i++)
    {
      ((JButton) panel.getComponent(i)).setBackground(Plateau.BACK_COLOR);
      // A cell is 0 if empty, 1 for this player's mark and -1 otherwise. Panel index i is column
      // i%10, row i/10.
      grid[i % 10][i / 10] = (((JButton) panel.getComponent(i)).
          getActionCommand() == "") ? 0
          : ((((JButton) panel.getComponent(i)).getActionCommand() == mark) ? 1
              : -1);
    }

    for (int i = 0; i < 10; i++)
      Arrays.fill(score[i], 0);
  }

  /** Evalue l'interet de jouer dans la case (x, y). */
  public void projete(int x, int y)
  {
    for (int i = 0; i < 4; i++)
    {
      int plus = 0;
      int minus = 0;
      // Only a line with at least 5 board cells within 4 steps either way is evaluated.
      if (compte_case(x + dirX[i % 3][i / 3], y + dirY[i % 3][i / 3],
          x + dirX[(8 - i) % 3][(8 - i) / 3], y + dirY[(8 - i) % 3][(8 - i) / 3]) >= 5)
      {
        minus += evalue(x, y, x + dirX[i % 3][i / 3], y + dirY[i % 3][i / 3],
            -1);
        minus += evalue(x, y, x + dirX[(8 - i) % 3][(8 - i) / 3], y
            + dirY[(8 - i) % 3][(8 - i) / 3], -1);

        plus += evalue(x, y, x + dirX[i % 3][i / 3], y + dirY[i % 3][i / 3], 1);
        plus += evalue(x, y, x + dirX[(8 - i) % 3][(8 - i) / 3], y
            + dirY[(8 - i) % 3][(8 - i) / 3], 1);
      }

      // The value with the larger magnitude is kept. Plus is tested after minus, so it replaces
      // minus only when it is strictly larger.
      if (Math.abs(minus) > Math.abs(score[x][y]))
        score[x][y] = minus;

      if (Math.abs(plus) > Math.abs(score[x][y]))
        score[x][y] = plus;
    }
  }

  /** Detecte la position donnant le meilleure alignement. Et joue dans cette position. */
  public void decide(JPanel jPanelJeu)
  {
    int bestScore = 0;
    // Index 50 is column 0, row 5. It is the starting choice before any empty cell is compared.
    int bestPos = 50;

    for (int i = 0; i < 10; i++)
      for (int j = 0; j < 10; j++)
        if (grid[j][i] == 0)
          projete(j, i);

    for (int i = 0; i < 10; i++)
      for (int j = 0; j < 10; j++)
        if (grid[j][i] == 0)
          if (Math.abs(score[j][i]) > bestScore)
          {
            bestScore = Math.abs(score[j][i]);
            // The position is stored as a panel index, using the same j + i*10 layout as modelise.
            bestPos = j + i * 10;
          }
          else if (Math.abs(score[j][i]) == bestScore
              && score[j][i] >= score[bestPos % 10][bestPos / 10])
            bestPos = j + i * 10;

    // The grid is updated too, so it matches the button marked below.
    grid[bestPos % 10][bestPos / 10] = 1;
    ((JButton) jPanelJeu.getComponent(bestPos)).setActionCommand(mark);
    ((JButton) jPanelJeu.getComponent(bestPos)).setIcon(icon);
    ((JButton) jPanelJeu.getComponent(bestPos)).setForeground(Color.red);
    ((JButton) jPanelJeu.getComponent(bestPos)).setBackground(Color.white);
  }

  /** Met a jour l'evaluation du plateau et indique la victoire de joueur. */
  public boolean victoire(JPanel panel)
  {
    boolean won = false;
    for (int i = 0; i < panel.getComponentCount(); i++)
      grid[i % 10][i / 10] = (((JButton) panel.getComponent(i)).
          getActionCommand() == "") ? 0
          : ((((JButton) panel.getComponent(i)).getActionCommand() == mark) ? 1
              : -1);

    // Scores are cleared first because valorise only raises them.
    for (int i = 0; i < 10; i++)
      Arrays.fill(score[i], 0);

    for (int i = 0; i < 10; i++)
      for (int j = 0; j < 10; j++)
        if (grid[j][i] != 0)
          valorise(j, i);

    // Only a run of exactly five matches here; longer runs score 6 or more. Every cell of the run
    // is highlighted.
    for (int i = 0; i < 10; i++)
      for (int j = 0; j < 10; j++)
        if (Math.abs(score[j][i]) == 5)
        {
          ((JButton) panel.getComponent(j + i * 10)).setBackground(Color.white);
          won = true;
        }

    return won;
  }

  public String getMarque()
  {
    return mark;
  }

  public Icon getIcon()
  {
    return icon;
  }
}
