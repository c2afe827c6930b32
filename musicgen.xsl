<?xml version="1.0" encoding="UTF-8"?>
<!-- View of the XML log MGLog<ms>/MGLogFile<ms>.xml: one table of phrases per generation. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/MUSICGEN">
    <html>
      <head><title>MusicGen</title></head>
      <body>
        <xsl:apply-templates select="POKOLENIE"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="POKOLENIE">
    <h2>Pokolenie <xsl:value-of select="normalize-space(ID)"/></h2>
    <table border="1">
      <tr>
        <th>ID</th><th>REF_ID</th><th>REF_ID_RODZICA</th><th>REF_ID_RODZICA1</th>
        <th>KOMENTARZ</th><th>SKALA</th><th>METRUM</th><th>DLUGOSC</th><th>TEMPO</th><th>MID</th>
        <th>M</th><th>V</th><th>I</th><th>R</th><th>RANKINGI</th><th>WIEK</th><th>POKOLENIA_NA_KREDYT</th>
      </tr>
      <xsl:apply-templates select="FRAZA"/>
    </table>
  </xsl:template>

  <xsl:template match="FRAZA">
    <tr>
      <td><xsl:value-of select="normalize-space(ID)"/></td>
      <td><xsl:value-of select="normalize-space(REF_ID)"/></td>
      <td><xsl:value-of select="normalize-space(REF_ID_RODZICA)"/></td>
      <td><xsl:value-of select="normalize-space(REF_ID_RODZICA1)"/></td>
      <td><xsl:value-of select="normalize-space(KOMENTARZ)"/></td>
      <td><xsl:value-of select="normalize-space(SKALA)"/></td>
      <td><xsl:value-of select="normalize-space(METRUM)"/></td>
      <td><xsl:value-of select="normalize-space(DLUGOSC)"/></td>
      <td><xsl:value-of select="normalize-space(TEMPO)"/></td>
      <td><a href="{normalize-space(MID)}"><xsl:value-of select="normalize-space(MID)"/></a></td>
      <td><xsl:value-of select="normalize-space(EVAL/M)"/></td>
      <td><xsl:value-of select="normalize-space(EVAL/V)"/></td>
      <td><xsl:value-of select="normalize-space(EVAL/I)"/></td>
      <td><xsl:value-of select="normalize-space(EVAL/R)"/></td>
      <td><xsl:value-of select="normalize-space(RANKINGI)"/></td>
      <td><xsl:value-of select="normalize-space(WIEK)"/></td>
      <td><xsl:value-of select="normalize-space(POKOLENIA_NA_KREDYT)"/></td>
    </tr>
  </xsl:template>
</xsl:stylesheet>
