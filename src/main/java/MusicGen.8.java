import java.util.Random;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel implements ControlContext, ListSelectionListener
{
  int _DEBUGINFO=2;
  public Vector skale;
  double PMUT=0.1;
  int MAX_DLUG=20;
  public Random Generator;
  public int idPokolenCounter=0; 


  public class nuta
  {
    public MBT pocz,
    dlug;
    public int index,velo;

    public nuta(nuta n)
    {
      pocz= new MBT(n.pocz);
      dlug = new MBT(n.dlug);
      velo=n.velo;
      index=n.index; 
    } 

    public nuta(MBT p, MBT d, int i, int v)
    {
      pocz= new MBT(p);
      dlug = new MBT(d);
      velo=v;
      index=i;
    }

    public nuta()
    {
      pocz= new MBT(0,0,0);
      dlug = new MBT(0,0,0);
      velo=0;
      index=-60; 
    } 

    public MBT Koniec(int metrum)
    {
      return(pocz.Dodaj(dlug, metrum));
    }
  }

  public class Fraza implements Cloneable
  {
    String komentarz;
    int skala; // indeks skali
    int metrum;
    int dlug;
    int tempo;
    Vector nuty;
    int nots; // liczba nut

    int id; // numer frazy
    int parent_id; // rodzice frazy
    int parent_id1; // 
    int id_pokolen_parent; // w ktorym pokoleniu rodzice zyli 
    int id_pokolen_parent1; //

    public void simpleXover(Fraza F1, Fraza F2)
    {
      double m=0.2;

      MBT osX=new MBT();
      Fraza F; // fraza, z ktorej aktualnie bierzemy
      if (Generator.nextDouble()<0.5)
      {
	skala=F1.skala; Skala skala_=(Skala)skale.get(skala);
	komentarz=F1.komentarz;
	F=F1;
      }
      else
      {
	skala=F2.skala; Skala skala_=(Skala)skale.get(skala);
	komentarz=F2.komentarz;
	F=F2;
      }
      // Assigning inside the ternary switches F for good, so later note copies start from
      // whichever parent gave the metre. With m=0.2 the current parent is kept with probability
      // 0.7.
      if (Generator.nextDouble()+m>0.5) metrum=F.metrum; else metrum=(F=(F==F1)?F2:F1).metrum;
      if (Generator.nextDouble()+m>0.5) tempo=F.tempo; else tempo=(F=(F==F1)?F2:F1).tempo;
      // This is an integer average, so 5 and 8 give 6 loop notes. A closing note is added after
      // the loop, from F1 with probability 0.8, otherwise from F2.
      nots=(F1.nots+F2.nots)/2;
      nuty = new Vector();
      nuta x,y;
      int nor=4;
      if (Generator.nextDouble()<0.8)
      {
	for (int i=0;i<nots;i++)
	{
	  if (Generator.nextDouble()+m>0.5)
	    {y=new nuta((nuta)F.nuty.get((i<F.nots)?i:F.nots-1));
	      // A parent shorter than i repeats its last note. After the pozniej check may move the
	      // note to osX, osX moves to the note's end plus 24 ticks.
	      if (osX.pozniej(metrum,(x=y).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);osX.tick=osX.tick+24;}
	  else {F=(F==F1)?F2:F1; y=new nuta((nuta)F.nuty.get((i<F.nots)?i:F.nots-1));
	    if (osX.pozniej(metrum,(x=y).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);osX.tick=osX.tick+24;}
	  nuty.add(x);
	} x=new nuta((nuta)F1.nuty.get(F1.nuty.size()-1));

	if (osX.pozniej(metrum,(x).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);
	nuty.add(x);

      }
      else
      {
	for (int i=0;i<nots;i++)
	{
	  if (Generator.nextDouble()+m>0.5)
	    {y=new nuta((nuta)F.nuty.get((i<F.nots)?i:F.nots-1));
	      if (osX.pozniej(metrum,(x=y).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);osX.tick=osX.tick+24;}
	  else
	    {F=(F==F1)?F2:F1; y=new nuta((nuta)F.nuty.get((i<F.nots)?i:F.nots-1));
	      if (osX.pozniej(metrum,(x=y).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);osX.tick=osX.tick+24;}
	  nuty.add(x);
	}
	x=new nuta((nuta)F2.nuty.get(F2.nuty.size()-1));

	if (osX.pozniej(metrum,(x).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);
	nuty.add(x);
      }

      x=(nuta)nuty.get(nots-1);
      // Extends dlug to one measure past the end, so a last note ending in measure 7 with dlug 7
      // gives 8.
      if (x.Koniec(metrum).measure>=dlug) dlug=x.Koniec(metrum).measure+1;

      allEval();
    }

    public String stringXover( String A, String B)
    { String C=new String("");
      int la=A.length(); int lb=B.length(); int l=(la+lb)/2;
      int i=0,ia=0,ib=0;

      // If both strings are empty, la+lb is zero and this division throws. Example: la=4 and lb=8
      // give l=6 and wa=2, so about a third of C comes from A.
      int wa=((int)l*la)/(la+lb);int lda=la-wa,ldb=lb-(l-wa);
      int nexta=0,nextb=0;
      if (la>l) nexta=la-l; if (lb>l) nextb=lb-l;
      while(l>0)
      { if (Generator.nextInt(l)<wa) 
	{C=C+A.charAt(ia);ia++;wa--;
	  if (wa>0)i=Generator.nextInt(wa);else
	    i=ldb+1; if (i<ldb){ldb--;ib++;}}
	else {C=C+B.charAt(ib);
	  // This draw is discarded but still advances Generator, so removing it changes every later
	  // random choice for the same seed.
	  ib++;Generator.nextInt(l); if (l-wa>0) i=Generator.nextInt(l-wa);else
	    i=lda+1; if (i<lda){lda--;ia++;} }
        if (i<nexta) {nexta--; ia++;}
	if (i<nextb) {nextb--; ib++;}
        l--;
      }

      return C;
    } 

    public void Xover(Fraza F1, Fraza F2)
    {
      int[] x=new int[10*MAX_DLUG];
      int[] y=new int[10*MAX_DLUG];
      double m=0.2;
      int l=F2.nots; int r=F1.nots;
      try 
      {
      Fraza F1_=(Fraza)F1.clone();
      Fraza F2_=(Fraza)F2.clone();
      if (_DEBUGINFO<1) System.out.println(""+F1_.skala+" "+F1.skala+" "+F2_.skala+" "+F2.skala+" "+skala );
      if (F1_.skala!=F2_.skala)
	{
	}
      if (_DEBUGINFO<1) System.out.println(""+F1_.skala+" "+F1.skala+" "+F2_.skala+" "+F2.skala+" "+skala );
      }
      catch(Exception e) {System.out.println("!!!"+e.getClass()+" with message: " + e.getMessage()); } ;

      // nuty must not be empty here, or get(nots-1) throws.
      nots=nuty.size();
      nuta x_=(nuta)nuty.get(nots-1);
      if (x_.Koniec(metrum).measure>=dlug) dlug=x_.Koniec(metrum).measure+1;
      allEval();
  } //Xover


  private void ERROR(String s)
  {
    System.out.print("!!! "+komentarz+": "+s+"!\n");
  } 

  /**
   * Only prints problems and never throws. Notes must start at zero or later, keep their order,
   * not overlap the previous note and have positive length.
   */
  private void Validate()
  {
    if (skala < 0 || skala >= skale.size())      ERROR("Skala nie istnieje");
    if (metrum < 1)                 ERROR("Metrum ("+metrum+") jest za ma\u0142e");
    if (dlug < 1)              ERROR("Melodia jest za kr\u00f3tka (dlug:"+dlug+")");
    if (nots <=0)             ERROR("Melodia jest pusta (nots:"+nots+")");
    int last_tick      =-1;
    int last_end_tick  =-1;
    for (int i=0;i<nots;i++)
      {
	nuta n=(nuta)nuty.get(i);
	if (n.pocz.Tick(metrum)<0)		
	  ERROR("Nuta ("+n.pocz.measure+","+n.pocz.beat+","+n.pocz.tick+") zaczyna si\u0119 przed \"zerem\"");
	if (n.pocz.Tick(metrum)<last_tick)
	  ERROR("Nuta ("+n.pocz.measure+","+n.pocz.beat+","+n.pocz.tick+") zaczyna si\u0119 przed poprzedni\u0105");
	if (n.pocz.Tick(metrum)<last_end_tick)
	  ERROR("Nuta ("+n.pocz.measure+","+n.pocz.beat+","+n.pocz.tick+") zaczyna si\u0119 przed ko\u0144cem poprzedniej");
	last_tick=n.pocz.Tick(metrum);
	last_end_tick=n.Koniec(metrum).Tick(metrum);
	if (n.dlug.Tick(metrum)<0)
	  ERROR("Nuta ("+n.dlug.measure+","+n.dlug.beat+","+n.dlug.tick+") ma ujemn\u0105 d\u0142ugo\u015b\u0107");
	if (n.dlug.Tick(metrum)==0)
	  ERROR("Nuta ("+n.dlug.measure+","+n.dlug.beat+","+n.dlug.tick+") ma zerow\u0105 d\u0142ugo\u015b\u0107");
      }
    
  } 

  /**
   * Both parents are brought to one scale, length and metre before X. Validate runs after each
   * step, so a report names the stage that broke a rule.
   */
  public void newXover(Fraza F1p, Fraza F2p)
  { 
    Fraza F1=new Fraza(F1p);
    Fraza F2=new Fraza(F2p);

    System.out.println("Krzyzowanie frazy "+String.valueOf(F1.id)+" z "+String.valueOf(F2.id));

    F1.Validate();
    F2.Validate();

    parent_id = F1.id;
    parent_id1= F2.id;
    id_pokolen_parent =  idPokolenCounter-1;
    id_pokolen_parent1 = idPokolenCounter-1;

komentarz=stringXover(F1p.komentarz,F2p.komentarz);

// skala
int sk=FindScale(F1,F2);
System.out.print("Skala: "+sk+"\n");
F1.Map2Scale(sk);
F2.Map2Scale(sk);
  
F1.Validate();
F2.Validate();
// dlugosc
int dlu=FindLen(F1,F2);
System.out.print("Dlug: "+dlu+"\n");
F1.Map2Len(dlu);
F1.Validate();
F2.Map2Len(dlu);
F2.Validate();

// metrum
int m=unifyMeasure(F1.metrum, F2.metrum); 
System.out.print("Metrum: "+m+"\n");
F1.changeMeasure(m);
F2.changeMeasure(m);
F1.Validate();
F2.Validate();

//2 melodie (nuty)
System.out.print("Melodia...\n");
X(F1,F2);

// tempo
tempo = unifyTempo(F1.tempo,F2.tempo);

Validate();
F1.Validate();
F2.Validate();
} //newXover

/**
 * Strips whole units but keeps a boundary value: 2.5 gives 0.5, 3.0 gives 1.0 and -2.0 gives -1.0.
 */
public double czescUlamkowa(double x) 
{ 
  if (x>0) for(;x>1.0;x-=1.0); else
  if (x<0) for(;x<-1.0;x+=1.0); 
  return x;
}

public void Mut()
{int l=10; int ratio=2;
  int i;
  int[] x= new int[10*MAX_DLUG];
  System.out.println("Mutacja...");
  Skala skala_ = (Skala)skale.get(skala);

  // A phrase that was not just produced by crossing in the previous generation is recorded as its
  // own parent in the current one.
  if (id_pokolen_parent != idPokolenCounter-1)
  {
  parent_id = this.id; parent_id1 = this.id;
  id_pokolen_parent  = idPokolenCounter; id_pokolen_parent1  = idPokolenCounter;
  }
  
  if (  Generator.nextFloat() < PMUT/10   ) { System.out.println("skala"); Map2Scale(GenNScale(this)); }
  // With nots of zero, PMUT/nots is infinite and this always fires. The step lies in -1..2, and a
  // result of 0 becomes 1 or 2.
  if (  Generator.nextFloat() < ratio*(PMUT/nots)    ) { System.out.println("metrum"); metrum+=ratio-Generator.nextInt(2*ratio); if (metrum==0) (metrum)=Generator.nextInt(ratio)+1;changeMeasure(metrum);}
  // The tempo step has a spread of 5, and a tempo outside 60..200 is reset to 80..159.
  if (  Generator.nextFloat() < PMUT/3              ) { System.out.println("tempo");  tempo=(int)(tempo+Generator.nextGaussian()*5); if ((tempo<60) || (tempo>200)) tempo=Generator.nextInt(80)+80; }
  // Adds 0..dlug/2, so dlug 8 grows by up to 4.
  if (  Generator.nextFloat() < PMUT/(3*dlug)        ) { System.out.println("dlugosc");  dlug+=Generator.nextInt(dlug/2+1);Map2Len(dlug);}
  for (i=0;i<nuty.size();i++) 
    { 
      nuta akt=(nuta)nuty.get(i);
      nuta poprz=(nuta)nuty.get((i>0)?i-1:i);
      nuta nast=(nuta)nuty.get((i<nuty.size()-1)?i+1:i);
      int spadek=((poprz.index-akt.index)+(nast.index-akt.index));

      // The last note never has its pitch changed.
      if ((i<nuty.size()-1) &&  Generator.nextFloat()<PMUT) //nuta 
	{ 
	  System.out.println("nuta");
	  // spadek/20 is integer division, so the bias leaves 0.5 only once the neighbours differ by
	  // 20 or more steps in total.
	  if (Generator.nextFloat()<0.5+(spadek/20)) 
	    akt.index= akt.index+Generator.nextInt(ratio)+1; else
	    akt.index= akt.index-Generator.nextInt(ratio)-1;
	  if (skala_.Actual(akt.index)<12) akt.index=skala_.now*(-3);
	  if (skala_.Actual(akt.index)>108) akt.index=skala_.now*(3);
	nuty.set(i, akt);
	}

      if (Generator.nextFloat()<PMUT/5) // velocity
	akt.velo+=ratio-Generator.nextInt(2*ratio*10);

    }

if (((nuta)nuty.get(nots-1)).Koniec(metrum).measure>=dlug) dlug=((nuta)nuty.get(nots-1)).Koniec(metrum).measure+1;
 allEval();
 Validate();
}

// funkcje do wyliczania DFT/DCT
void addpolar(double r,double theta,double[] Real,double[] Imaginary,int row)
{
  Real[row]+= r*Math.cos(theta);
  Imaginary[row]+= r*Math.sin(theta);
}

/**
 * All three arrays need signal_length entries, and bins from analysis_length on are zeroed.
 */
void CalculateDFT(int[] tab, double[] Real, double[] Imaginary,long signal_length,long analysis_length)
{
  long k,n;
  for (k=0;(k<signal_length)&&(k<analysis_length);k++)
    {
      Real[(int)k]=0; Imaginary[(int)k]=0;
      for(n=0;n<signal_length;n++)
	addpolar(tab[(int)n],2*Math.PI*k*n/signal_length,Real,Imaginary,(int)k);
    }
  for (k=analysis_length;k<signal_length;k++) Real[(int)k]=Imaginary[(int)k]=0;
}

double C(int k,long N)
{
  if (k==0) return(1.0/Math.sqrt(N)); else
    return(Math.sqrt(2.0)/Math.sqrt(N));
}

/**
 * Block k1 sits at offset k1*signal_length, so length 8 with k1=2 uses indices 16..23.
 * Coefficients from analysis_length on are zeroed.
 */
void CalculateDCT(int[] tab, double[] Result, int k1, long signal_length,long analysis_length)
{
  long i,k2;
  for (k2=0;(k2<signal_length)&&(k2<analysis_length);k2++)
    {
      Result[(int)k2 + (int)(k1*signal_length)]=0;
      for(i=0;i<signal_length;i++)
	Result[(int)k2 + (int)(k1*signal_length)] += 0.5*C((int)k2,signal_length)* tab[(int)i + (int)(k1*signal_length)] *Math.cos((2.0*i+1.0)*Math.PI*k2/(2.0*signal_length));
    }
  for (k2=analysis_length;k2<signal_length;k2++) Result[(int)k2+ (int)(k1*signal_length)]=0;
}

// >> CZESC "badawcza" >>

long dzielnik(long sl, long sig)
{
  // Returns the largest divisor of sl not above sig, or 1 if there is none. sl=12 with sig=11
  // gives 6.
  for (long i=sig;i>0;i--)
    if (sl % i == 0) return(i);
  return(1);
}

// 1: same zera, -1: brak zer, 0: zera i nie-zera
int allzeros(int[] tab, long pos, long se)
{
  int where=0; int flag=1;
  // Stops once both a zero and a non-zero are seen. An empty range yields 0.
  for(long i=pos;(i<pos+se)&&(where==0||flag==1);i++)
    if (tab[(int)i]!=0) flag=0; else where=1;
  return(where + flag - 1);
 
}

void settab(int[] t,long idx,long k,int val)
{
  for (long j=idx;j<idx+k;j++)
    t[(int)j]=val;
}

/**
 * Splits the range into blocks of the largest proper divisor of se. Each empty block copies the
 * value just before it, then a leading empty block copies the one after. Example: [5,0,0,0]
 * becomes [5,5,5,5].
 */
void zeros(int[] t,long idx,long se)
{
  if (allzeros(t,idx,se)==1) return; // nie ma co
  long k=dzielnik(se,se-1);
  for (long l=0; l<se/k;l++)
  {if (allzeros(t,idx+l*k,k)==0) zeros(t,idx+l*k,k);}
  for (long l=1; l<se/k; l++)
    if (allzeros(t,idx+l*k,k)==1) 
      settab(t,idx+l*k,k,t[(int)(idx+l*k-1)]);
  for (long l=(se/k)-1; l>=0; l--)
    if (allzeros(t,idx+l*k,k)==1) 
      settab(t,idx+l*k,k,t[(int)(idx+(l+1)*k)]); 
}

/**
 * Returns 1 when all positive entries are equal, ignoring zeros and negatives.
 */
int ident(int[] tab, long idx, long se)
{
  int fl=0;
  for (long i=idx;i<idx+se;i++)
    if ((tab[(int)i])>0) 
      if (fl==0) 
	fl = tab[(int)i]; else 
	  if (fl!=tab[(int)i]) 
	    return (0);
  return(1);
    
}

int wart(int[] t,long idx, long se)
{
int fl=0;
  for (long i=idx;i<idx+se;i++)
    if ((t[(int)i])>0) return(t[(int)i]);
return(fl);
}

// << CZESC "badawcza" <<





// << LICZENIE POCZATKOWYCH ZDOLNOSCI frazy >>
void allEval()
{
  VelocityDFTEval(); 
  IntervalEval();
  MelodyDFTEval();
  RhythmDCTEval();
}

  }
}
