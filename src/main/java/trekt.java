/*
 * Renders a music-synced 3D demo in Processing: setup loads models, a font, a texture and a
 * soundtrack into Moonlander, and every draw call updates Moonlander, reads its integer "scene"
 * track and renders one of four scenes. Sizes, colours, camera settings and sub-branches in those
 * scenes come from further named tracks. Scene 1 places spheres on orbiting rings, scene 2 draws a
 * textured globe with stars and an orbiting asteroid, scene 3 a pulsing grid of boxes, and scene 4
 * a recursive cube fractal with an optional model and text. The globe reads lookup tables that
 * earthInit fills once in setup, before any frame is drawn.
 */
import moonlander.library.Moonlander;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PShape;
import processing.core.PVector;


public class trekt extends PApplet {
  Moonlander moonlander;

  /**
   * xmag and ymag keep the scene-4 rotation between frames, so each frame can move them part of
   * the way toward their tracked targets instead of jumping.
   */
  float xmag, ymag = 0.0f, newXmag, newYmag = 0.0f;
  

  PVector P1, P2;       // Position of Corner of Box
  float angle = 0.3f;
  
  /**
   * Scratch flag that DrawMyBox resets for every cell it considers before recursing.
   */
  boolean bPaint = false;
  /**
   * True colours the cubes by grid position; false draws them as grey outlines.
   */
  boolean bFill = true;
  
  /**
   * Recursion depth at which DrawMyBox stops subdividing and draws boxes; a start depth of 2 gives
   * one subdivision level, a start depth of 1 gives two.
   */
  int depthMAX = 3;
  PFont font;
  
  
  PShape rekt;
  PShape asteroid;
  PShape dino;

  /**
   * Window size, also used as the spread of the star field in earth.
   */
  int w = 1280;
  int h = 720;
  /**
   * Mesh detail that earthInit passes to initializeSphere.
   */
  int ptsW;
  int ptsH;
  PImage img;
  int numPointsW;
  int numPointsH_2pi;
  int numPointsH;
  double time;
 
  /**
   * Unit-sphere lookup tables filled by initializeSphere and read by textureSphere on every globe
   * frame.
   */
  float [] coorX;
  float [] coorY;
  float [] coorZ;
  float [] multXZ;

  public void setup() {
    // The OPENGL renderer is needed for the 3D calls used throughout (box, sphere, rotateX,
    // camera).
    size( w, h, OPENGL );
    rectMode( CENTER );
    P1 = new PVector(0, 0, 0);
    P2 = new PVector(-200, -200, 0);
    rekt = loadShape("trect_compact.obj");
    font = loadFont("ARDESTINE-48.vlw");
    asteroid = loadShape("asteroid.obj");
    dino = loadShape("dino_tiny.obj");
     
     
  // 120 and 4 are the tempo and rows per beat Moonlander uses to map soundtrack time to tracker
  // rows.
  moonlander = Moonlander.initWithSoundtrack(this, "watfak.mp3", 120, 4); 
    moonlander.start();
    // Must run before the first scene-2 frame, because textureSphere indexes the tables this
    // fills.
    earthInit();
  }


  public void draw() {
    background( 0 );
    // Updated before any track is read so every value in this frame matches the current playback
    // position; a scene value other than 1 to 4 leaves only the black background.
    moonlander.update();
    int scene = moonlander.getIntValue("scene");
    if (scene == 1){
      noStroke();
     drawSpheres(); 
    
    } else if (scene == 2){
       noStroke();
      earth(); 
    } else if (scene == 3){
       noStroke();
      fuckingBoxs(); 
    } else if (scene == 4){
       // Scene 4 keeps a stroke so the unfilled cells in DrawMyBox still show as orange outlines.
       stroke(204, 102, 0);
     shit();   
    }

  }
          
  /**
   * Recursively draws concentric circles, shrinking by a quarter each step until the diameter is 2
   * or less; a diameter of 10 draws 7 circles, ending at about 1.78.
   */
  public void drawCircle(int x, int y, float diameter) {
    ellipse(x, y, diameter, diameter);
    if (diameter > 2) {
      float newDiameter = diameter * 0.75f;
      drawCircle(x, y, newDiameter);
    }
  }


  //MY BOX...  
  public void DrawMyBox(PVector origin, float size, int depth, float rotationY, float rotationX)
  {
    // These rotations are applied without a push, so each recursive call adds them again on top of
    // its parent's and they stay on the matrix for the rest of the frame.
    rotateX( -rotationX );
    rotateY( -rotationY );


    // Each level splits the cube into a 3x3x3 grid; size 200 gives cells of about 66.7, then about
    // 22.2.
    float cellSize = size/3.0f;

    for (int ix = 0; ix < 3; ix++)
    {
      for (int iy = 0; iy < 3; iy++)
      {
        for (int iz = 0; iz < 3; iz++)
        {


          if (depth == depthMAX) {

            // Colour varies per cell: green goes 100, 150, 200 with iy and blue 8, 16, 24 with ix.
            if (bFill) fill( 6, 50*(iy+2), 8*(1+ix) );
            else 
            {
              stroke(200, 200, 200);
              noFill();
            }
            pushMatrix();

              translate(origin.x+ix*cellSize, origin.y+iy*cellSize, origin.z+iz*cellSize);
              // Cells with two indices equal to 1 (the six face centres and the middle) are left
              // unfilled, giving the sponge its holes.
              if (ix==1 && iy==1) noFill();
              else if (iz==1 && ix==1) noFill();
              else if (iz==1 && iy==1) noFill();

              box( cellSize );
           
          popMatrix();
          } else
          {
            // At shallower depths only the 20 cells outside the face centres and the middle are
            // subdivided; the other 7 are skipped.
            bPaint = true;
            if (ix==1 && iy==1) bPaint = false;
            else if (iz==1 && ix==1) bPaint = false;
            else if (iz==1 && iy==1) bPaint = false;



            if ( bPaint )
            {
              DrawMyBox( new PVector( origin.x+ix*cellSize, origin.y+iy*cellSize, origin.z+iz*cellSize), cellSize, depth+1, rotationY, rotationX );
            }
          }
        }
      }
    }
  }

  public void drawSphere() {
    fill(255);
    sphere(50);
  }

  public void drawRekt() {
    lights();
    // No push or pop here, so the flip and fivefold scale stay on the matrix and also affect
    // anything drawn after the model in the same frame.
    rotateX(PI);
    scale(5);
    shape(rekt);
  }

  public void shit() {
    double red = moonlander.getValue("background_red");
    int green = moonlander.getIntValue("background_green");
    int blue = moonlander.getIntValue("background_blue");
    int px = moonlander.getIntValue("px");
    int py = moonlander.getIntValue("py");
    int pz = moonlander.getIntValue("pz");
    P2 = new PVector(px,py, pz);
    // Replaces the black background that draw already painted with the tracked colour.
    background( (int)red, green, blue );
    camera(moonlander.getIntValue("ex"), moonlander.getIntValue("ey"), moonlander.getIntValue("ez"), moonlander.getIntValue("cx"), moonlander.getIntValue("cy"), moonlander.getIntValue("cz"), moonlander.getIntValue("ux"), moonlander.getIntValue("uy"), moonlander.getIntValue("uz"));
    float targetXmag = (float)moonlander.getValue("xmag");
    float targetYmag = (float)moonlander.getValue("ymag");
    
    int scene2 = moonlander.getIntValue("scene2");
      
    // Now do rotating   
    float dx = xmag - targetXmag;
    // Each frame closes a quarter of the gap and stops once it is within 0.01; from 0 toward a
    // target of 1, xmag goes 0.25, 0.4375, 0.578 and so on.
    if (abs(dx) > 0.01f){
      xmag -= dx/4.0f;
    }
    
    float dy = ymag - targetYmag;
    if (abs(dy) > 0.01f){
        ymag -= dy/4.0f;
    }
    
    // Rotates the whole scene; branches that pass xmag and ymag into DrawMyBox rotate again inside
    // it at each recursion level.
    rotateX( -ymag );
    rotateY( -xmag );
      
      
    // Sub-scene 1 draws an unrotated fractal, 3 a deeper one of 400 sub-cubes, 4 the model plus a
    // rotated fractal, 10 the model alone; any other value, 2 included, draws the rotated fractal.
    if (scene2 == 1){
    DrawMyBox( P2, 200, 2, 0, 0 );
      
    }else if (scene2 == 3){
      DrawMyBox( P2, 200, 1, 0, 0 );
    } else if (scene2 == 4){
      drawRekt(); 
    DrawMyBox( P2, 200, 2, xmag, ymag );
    } else if (scene2 == 10) {
      drawRekt(); 
    } else {
      DrawMyBox( P2, 200, 2, xmag, ymag );
    }
    if (scene2 == 2){
      
    // Kept in a push and pop so the quarter turn about Y, which sets the text sideways, does not
    // carry over; textSize then overrides the 32 given to textFont.
    pushMatrix();
    rotate(-HALF_PI, 0, 1, 0);
    textFont(font, 32);

    textSize(150);
    text("t-", -170, 0, 0);
    text("ekt", 270, 0, 0);
  popMatrix();
  }
    
  }

  public void explode() {
  }
  
  public void fuckingBoxs() {
    
  // Phase of the colour wave, from the tracker row; row 20 gives 2.
  float a = (float)moonlander.getCurrentRow()*0.1f;

    background(0);
    noStroke();
    lights();

    int space = (int)moonlander.getValue("space");

    int boxNum = (int)moonlander.getValue("boxNum");

    // Shifts the start back by half the grid's extent, so boxNum 10 and space 30 start at -150 and
    // place boxes from -120 to 150.
    float o = -(boxNum/2.0f)*space;
    translate((int)o,(int)o,(int)o);
    // The z offset builds up across this loop, while the pushes and pops at the inner levels reset
    // the y and x offsets before each new row.
    for(int x=0;x<boxNum;x++) {
      translate(0, 0, space);
      pushMatrix();
      for(int y=0;y<boxNum;y++) {
        translate(0, space, 0);
        pushMatrix();
        for(int z=0;z<boxNum;z++) {
          // The wave depends on the cell's index distance from the grid corner, so s lies in -1 to
          // 1, green in 130 to 250 and box size in size plus 0 to 12.
          float s = sin( a + sqrt( pow( x, 2 )+pow( y, 2 )+pow( z, 2 ) ) );

          fill( 0, 190+(int)(s*60), 0);

          translate( space, 0, 0);

          pushMatrix();
          // In this 3D renderer rotate turns about the z axis.
          if((int)moonlander.getValue("boxRow") > 8){
          rotate( a );
          }
          
          box( 6+(int)moonlander.getValue("size") + (int)(s*6) );
          popMatrix();
        }
        popMatrix();
      }
      popMatrix();
    }
    camera(cos(a)*800, 0, sin(a)*800, 1, 0, 0, 0, 1, 0);
  }
  
  public void earthInit(){
    // Builds a 31 by 16 point table from 30 by 30 detail; see initializeSphere.
    img = loadImage("map.jpg");
    ptsW = 30;
    ptsH = 30;
    initializeSphere(ptsW, ptsH); 
    
  }
  
  //simple circle drawing trigonometry
  public void circle(int radius, int count){
    // Spaces count unit spheres evenly, starting at (0, radius) and moving toward +x; count 4
    // places them at (0, r), (r, 0), (0, -r), (-r, 0).
    float angle = TWO_PI/count;
    for(int i = 0; i < count; i++){
      pushMatrix();
      //you may wonder why y is still "cos" and not "sin".
      //since we are concerned about rotation angle from top at (0, radius)
      //rather than x-axis.
      translate(sin(i*angle)*radius, cos(i*angle)*radius, 0);
      sphere(1);
      popMatrix();
    }
  }
    
  public void earth(){
    time =  moonlander.getCurrentTime();
    pointLight(255, 247, 200,- 2000, -2000, 1500);
     // Reseeding with a fixed value makes random return the same 200 star positions every frame,
     // so the star field stays still.
     randomSeed(1337);
    for(int i=0; i<200; i++){
    fill(255,255,255);
      pushMatrix();
      translate(random(-2*w, 2*w), random(-2*h, 2*h), random(-400, -800));
      sphere(1);
      popMatrix();
    }
    pushMatrix();
rotateX(-0.4f);
  // The globe spins at 0.1 radian per unit of soundtrack time, tilted by 0.4 radian.
  rotateY((float)time*0.1f);
  fill(color(36, 160, 255, 70));
  int earthR = moonlander.getIntValue("earthR");
  int airSize = moonlander.getIntValue("airSize");
    textureSphere(earthR,earthR, earthR, img);
    // The translucent blue fill applies to this slightly larger sphere, which forms an atmosphere
    // shell around the textured one.
    sphere(earthR+airSize);
   popMatrix();
    camera(0, 0, 1000, 0, 0, 0, 0, 1, 0);
    float dist = (float)moonlander.getValue("asteroidDist");
    
      // Tilts the asteroid's orbit plane; the asteroid circles at the tracked distance with
      // soundtrack time as its angle, while its own spin follows the wall clock through millis.
      rotateY(radians(60));
    pushMatrix();
    translate( cos((float)time)*dist, sin((float)time)*dist, 0);
    rotateX(millis()*0.001f);
    scale(2);
    shape(asteroid,0,0);
    popMatrix();
    
translate(0, 0, 400);
int asteroidHit = moonlander.getIntValue("asteroidHit");
  // A positive value paints the whole frame grey over everything drawn so far; 55 gives grey 200.
  if  (asteroidHit > 0){
    int col =  color(255-asteroidHit, 255-asteroidHit,255-asteroidHit);
    fill(col);
background(col);
  }
  }
  
  public void initializeSphere(int pW, int pH){
    numPointsW = pW+1;  // How many points around the width (levels of detail along it)
    numPointsH_2pi = pH;  // How many points top to bottom over 2pi (levels of detail along it)
    // With pH 30 this gives 16 rows from angle 0 to PI; the 31st column repeats the first at 2 PI
    // so the texture seam closes.
    numPointsH = ceil(numPointsH_2pi / 2.0f) + 1; // Points top to bottom over pi
    
    coorX = new float[numPointsW];   // All the x-coor in a horizontal circle radius 1
    coorY = new float[numPointsH];   // All the y-coor in a vertical circle radius 1
    coorZ = new float[numPointsW];   // All the z-coor in a horizontal circle radius 1
    multXZ = new float[numPointsH]; // A list of radii for each vertical step of the y-coor
    
    for(int i=0; i<numPointsW; i++){
      float thetaW = i*2*PI/(numPointsW-1);
      coorX[i] = sin(thetaW);
      coorZ[i] = cos(thetaW);
    }
    
    for(int i=0; i<numPointsH; i++){
      // An odd pH is detected by integer and float halves differing; the last row then reuses the
      // previous row's angle for y with radius 0, closing the mesh to a point; pH 5 puts that
      // point at y about 0.81.
      if(numPointsH_2pi/2 != numPointsH_2pi/2.0f && i == numPointsH-1){
        float thetaH = (i-1)*2*PI/(numPointsH_2pi);
        coorY[i] = cos(PI + thetaH); 
        multXZ[i] = 0;
      }
      else{
        float thetaH = i*2*PI/(numPointsH_2pi);
        coorY[i] = cos(PI + thetaH);
        multXZ[i] = sin(thetaH);
      }
    }    
  }
  
  public void drawSpheres(){
      lights();
int box_size = moonlander.getIntValue("box_size");
    
int distance_center = moonlander.getIntValue("distance_center");
int cubes = moonlander.getIntValue("cubes");
  
                // Scaled by 1000 and back by 0.001 below, so the orbit angles advance one radian
                // per unit of soundtrack time.
                float local_time = (float)(moonlander.getCurrentTime()*1000);
      int midSize = moonlander.getIntValue("midSize");
                int palloR = moonlander.getIntValue("palloR");
        int palloG = moonlander.getIntValue("palloG");
              int palloB = moonlander.getIntValue("palloB");
          rectMode(CENTER);

          camera(cos(local_time*0.001f)*400, 0, sin(local_time*0.001f)*400, 0, 0, 0, 0, 1, 0);
          noStroke();
         fill(0, 0, 255);
         sphere(midSize*0.8f);
           
          noStroke();
          
         int count_a = 0; 
         int count_b = 0;
          
         for(int x = 0; x < cubes; x++){  
                           pushMatrix();
            
         // sphere size is scaled down for this sphere only and restored below
         int tmpbox = box_size;
          // Counts listed here shrink each sphere, 100 doubles it; the original size is restored
          // after drawing.
          if (cubes == 8 ) box_size = (int)(box_size/1.5f);          
          if (cubes == 16 ) box_size = box_size/2;              
          if (cubes == 32 ) box_size = (int)(box_size/2.6f);                
          if (cubes == 74 ) box_size = (int)(box_size/3.2f);     
          if (cubes == 100 ) box_size = box_size*2;               
            
          float da = TWO_PI/cubes;
          float da8 = PI/4;
          float diff = PI/6;
            // Above 16 spheres the first 16 still form one ring at PI/8 spacing.
            if (cubes > 16) da = PI/8;    
          int r1 = 150;
          // With r1 150 and integer division, r2 is 129, r3 145, r4 100; paired with heights 75,
          // 37 and 111 in the 74-sphere layout, each ring sits within one unit of a radius-150
          // sphere.
          int r2 = (int)sqrt(r1*r1-(r1/2)*(r1/2));
          int r3 = (int)sqrt(r1*r1-(r1/4)*(r1/4));
          int r4 = (int)sqrt(r1*r1-(r1/4*3)*(r1/4*3));
          if (cubes < 54){
          // sin(PI/2*distance_center/100) scales the layout: 100 gives the full radius and 0 collapses it to
          // the centre.
          if (x<16) translate( cos(local_time*0.001f + da*x )*r1*sin(PI/2*distance_center/100),  sin( local_time*0.001f + da*x )*r1*sin(PI/2*distance_center/100), 0 );
          
          // The 16 spheres after the equator ring go eight at +75 and eight at -75, spaced PI/4 on
          // rings of radius 100.
          if (x>15)  { 
            if (count_a<8) translate(cos(local_time*0.001f + da8*x )*r4*sin(PI/2*distance_center/100), sin(local_time*0.001f + da8*x )*r4*sin(PI/2*distance_center/100), r1/2*sin(PI/2*distance_center/100 ));
            else
            if (count_a>7) translate(cos(local_time*0.001f + da8*x )*r4*sin(PI/2*distance_center/100), sin(local_time*0.001f + da8*x )*r4*sin(PI/2*distance_center/100 ) , -r1/2*sin(PI/2*distance_center/100 ));            
            count_a++;
              }          
          }
          else if (cubes == 74){
            if (x<16) translate( cos(local_time*0.001f + da*x )*r1*sin(PI/2*distance_center/100),  sin( local_time*0.001f + da*x )*r1*sin(PI/2*distance_center/100), 0 );
          if (x>15 && x<40)  { 
            if (count_b<12) translate(cos(local_time*0.001f + diff*x )*r3*sin(PI/2*distance_center/100), sin(local_time*0.001f + diff*x )*r3*sin(PI/2*distance_center/100), r1/4*sin(PI/2*distance_center/100 ));
            else
            if (count_b>11) translate(cos(local_time*0.001f + diff*x )*r3*sin(PI/2*distance_center/100), sin(local_time*0.001f + diff*x )*r3*sin(PI/2*distance_center/100 ) , -r1/4*sin(PI/2*distance_center/100 ));            
            count_b++;
              }
               if (x>39 && x<56)  { 
            if (count_b<32) translate(cos(local_time*0.001f + da8*x )*r2*sin(PI/2*distance_center/100), sin(local_time*0.001f + da8*x )*r2*sin(PI/2*distance_center/100), r1/2*sin(PI/2*distance_center/100 ));
            else
            if (count_b>31) translate(cos(local_time*0.001f + da8*x )*r2*sin(PI/2*distance_center/100), sin(local_time*0.001f + da8*x )*r2*sin(PI/2*distance_center/100 ) , -r1/2*sin(PI/2*distance_center/100 ));            
            count_b++;
              }
            if (x>55 && x<72)  { 
            if (count_b<48) translate(cos(local_time*0.001f + da8*x )*r4*sin(PI/2*distance_center/100), sin(local_time*0.001f + da8*x )*r4*sin(PI/2*distance_center/100), r1/4*3*sin(PI/2*distance_center/100 ));
            else
            if (count_b>47) translate(cos(local_time*0.001f + da8*x )*r4*sin(PI/2*distance_center/100), sin(local_time*0.001f + da8*x )*r4*sin(PI/2*distance_center/100 ) , -r1/4*3*sin(PI/2*distance_center/100 ));            
            count_b++;
              }
              if (x > 71){
                if (x == 72) translate( 0,  0, r1*sin(PI/2*distance_center/100) );
                if (x == 73) translate( 0,  0, -r1*sin(PI/2*distance_center/100) );
              }
          }
          fill(palloR, palloG, palloB);

          sphere(box_size*0.6f);
          box_size = tmpbox;
            popMatrix();
        }
    
    }
    
    public void textureSphere(float r, float rx, float ry, PImage t) {
  // Texture coordinates are in image pixels, so u spans the full width across the columns and v
  // the full height across the rows.
  float iu = (float)t.width / (numPointsW-1);
  float iv = (float)t.height / (numPointsH - 1);
  float u=0, v=0;
  
  beginShape(TRIANGLE_STRIP);
  
  texture(t);
  
  // Each pass joins two adjacent rows, emitting an upper and a lower vertex per column with
  // unit-sphere normals; 31 columns give 62 vertices per band, 15 bands in all.
  for(int i=0; i < numPointsH-1; i++){
    float coory = coorY[i];
    float coory1 = coorY[i+1];
    float multbyXZ = multXZ[i];
    float multbyXZ1 = multXZ[i+1];
    
    for(int j=0; j < numPointsW; j++){
        normal(multbyXZ*coorX[j], 
               coory, 
               multbyXZ*coorZ[j]);

      // r, rx and ry scale x, y and z separately; earth passes the same radius for all three.
      vertex(r*multbyXZ*coorX[j], //x
             rx*coory, //y
             ry*multbyXZ*coorZ[j], //z
             u, 
             v);
             
        normal(multbyXZ1*coorX[j], 
               coory1, 
               multbyXZ1*coorZ[j]);     
      
      vertex(r*multbyXZ1*coorX[j], //x
             rx*coory1, //y
             ry*multbyXZ1*coorZ[j], //z
             u, 
             v+iv);
             
             u += iu;
    }
    v += iv;
    u = 0;
  }
  endShape();
  }  
  
  public static void main( String[] args ) {
    // Runs the sketch full-screen with a grey surround and no stop button; any command-line
    // arguments are appended after these options.
    String[] a = { "--full-screen", "--bgcolor=#666666", "--hide-stop", "trekt" };
    if( args != null ) PApplet.main( PApplet.concat( a, args ) );
        else PApplet.main( a );
}

}
