<?xml version="1.0" encoding="UTF-8"?>
<!-- Détail d'un bulletin : le document ne contient plus que le PayeIndivMensuel choisi. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/DocumentPaye">
    <html>
      <head><title>Bulletin de paye</title></head>
      <body>
        <xsl:apply-templates select="DonneesIndiv/PayeIndivMensuel"/>
      </body>
    </html>
  </xsl:template>
  <xsl:template match="PayeIndivMensuel">
    <h2>Bulletin de paye <xsl:value-of select="Mois/@V"/>/<xsl:value-of select="Annee/@V"/></h2>
    <table border="1">
      <tr><td>Matricule</td><td><xsl:value-of select="Agent/Matricule/@V"/></td></tr>
      <tr><td>Agent</td><td><xsl:value-of select="Agent/Nom/@V"/>&#160;<xsl:value-of select="Agent/Prenom/@V"/></td></tr>
      <tr><td>Grade</td><td><xsl:value-of select="Agent/Grade/@V"/></td></tr>
      <tr><td>Statut</td><td><xsl:value-of select="Agent/Statut/@V"/></td></tr>
      <tr><td>Brut</td><td><xsl:value-of select="MtBrut/@V"/></td></tr>
      <tr><td>Net à payer</td><td><xsl:value-of select="MtNet/@V"/></td></tr>
    </table>
  </xsl:template>
</xsl:stylesheet>
