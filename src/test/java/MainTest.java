/*
 * Drives Main.main end to end. Each test writes an input map with HGT, runs main with standard
 * output captured, and checks the printed text and the files left behind. The cases cover rejected
 * command lines, the /i report, a transform checked cell by cell against a reference computed
 * here, and a failing write.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest
{
	// Main reads any argument that starts with "/" as a flag, so the files lie under a relative path.
	@Rule
	public TemporaryFolder folder = new TemporaryFolder( new File("target") );
	
	private String RunMain(String... args)
	{
		// Standard output is swapped for a buffer so that help and report text can be searched.
		// The finally block restores it even when main throws, so later tests still print
		// normally.
		PrintStream original = System.out;
		
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		
		System.setOut( new PrintStream(captured, true) );
		
		try
		{
			Main.main(args);
		}
		finally
		{
			System.setOut(original);
		}
		
		return captured.toString();
	}
	
	@Test
	public void WrongCommandLinesPrintHelpAndWriteNothing() throws Exception
	{
		File in = folder.newFile("in.hgt");
		
		Files.write( in.toPath(), new byte[2*HGT.CHUNK_SIZEV*HGT.CHUNK_SIZEV] );
		
		String inPath = in.getPath();
		
		String outPath = new File(folder.getRoot(), "out.hgt").getPath();
		
		String missing = new File(folder.getRoot(), "missing.hgt").getPath();
		
		// Each line is wrong in one way: no arguments, an unknown flag /q, a zero width, a
		// negative /u, an input that does not exist, and no /D. Every one must print help, start
		// no reading and create no output.
		String[][] commandLines = {
			{},
			{ inPath, outPath, "/W=1", "/D=1", "/q" },
			{ inPath, outPath, "/W=0", "/D=1" },
			{ inPath, outPath, "/W=1", "/D=1", "/u=-1" },
			{ missing, outPath, "/W=1", "/D=1" },
			{ inPath, outPath, "/W=1" },
		};
		
		for(String[] commandLine : commandLines)
		{
			String output = RunMain(commandLine);
			
			String which = String.join(" ", commandLine);
			
			assertTrue( which, output.contains("Specifies the width of the original HGT file") );
			
			assertFalse( which, output.contains("Reading") );
			
			assertFalse( which, new File(outPath).exists() );
		}
	}
	
	@Test
	public void InformationPrintsFirstLowestAndHighestPoint() throws Exception
	{
		int[][] heights = new int[HGT.CHUNK_SIZEV][HGT.CHUNK_SIZEV];
		
		for(int[] row : heights)
		{
			Arrays.fill(row, 100);
		}
		
		// a tie for the lowest: the cell in the earlier row is found first, although its x is larger
		heights[3][70] = 1;
		
		heights[9][2] = 1;
		
		heights[100][127] = 4000;
		
		File in = new File(folder.getRoot(), "in.hgt");
		
		new HGT( in.getPath(), heights, HGT.CHUNK_SIZEV, HGT.CHUNK_SIZEV );
		
		// With /i and no output path, only the report is printed; the folder listing below checks
		// that nothing else was written.
		String output = RunMain( in.getPath(), "/W=1", "/D=1", "/i" );
		
		assertTrue( output, output.contains("Lowest point is 1 at (70, 3).") );
		
		assertTrue( output, output.contains("Highest point is 4000 at (127, 100).") );
		
		assertArrayEquals( new String[] { "in.hgt" }, folder.getRoot().list() );
	}
	
	@Test
	public void TransformResizesShiftsRaisesAndFillsDefault() throws Exception
	{
		int oldWidth = 2*HGT.CHUNK_SIZEV;
		
		int oldDepth = HGT.CHUNK_SIZEV;
		
		int[][] old = new int[oldDepth][oldWidth];
		
		for(int z = 0; z < oldDepth; z++)
		{
			for(int x = 0; x < oldWidth; x++)
			{
				old[z][x] = (x*7 + z*13)%4000;
			}
		}
		
		old[50][200] = 4094;
		
		File in = new File(folder.getRoot(), "in.hgt");
		
		File out = new File(folder.getRoot(), "out.hgt");
		
		new HGT( in.getPath(), old, oldWidth, oldDepth );
		
		// /W and /D give the old size in chunks, and /w and /d give the new size.
		RunMain( in.getPath(), out.getPath(), "/W=2", "/D=1", "/w=3", "/d=2", "/x=64", "/z=-10", "/h=5", "/u=7" );
		
		int newWidth = 3*HGT.CHUNK_SIZEV;
		
		int newDepth = 2*HGT.CHUNK_SIZEV;
		
		assertEquals( 2L*newWidth*newDepth, out.length() );
		
		int[][] written = new HGT( out, newWidth, newDepth ).GetArrayCopy();
		
		for(int z = 0; z < newDepth; z++)
		{
			for(int x = 0; x < newWidth; x++)
			{
				// The reference reads new point (x, z) from old point (x - 64, z + 10), adds 5 and
				// caps the result at 4095. Points with no source get the /u value 7. oldZ is never
				// negative here, so only its upper bound is tested.
				int oldX = x - 64;
				
				int oldZ = z + 10;
				
				int expected = ( oldX >= 0 && oldX < oldWidth && oldZ < oldDepth ) ? Math.min(old[oldZ][oldX] + 5, 4095) : 7;
				
				assertEquals( "(" + x + ", " + z + ")", expected, written[z][x] );
			}
		}
		
		// old[50][200] = 4094 moves to x = 264, z = 40, and 4094 + 5 = 4099 is capped to 4095.
		assertEquals( 4095, written[40][264] );
	}
	
	@Test
	public void FailedWriteIsNotReportedAsFinished() throws Exception
	{
		File in = new File(folder.getRoot(), "in.hgt");
		
		new HGT( in.getPath(), new int[HGT.CHUNK_SIZEV][HGT.CHUNK_SIZEV], HGT.CHUNK_SIZEV, HGT.CHUNK_SIZEV );
		
		// The parent directory is never created, so the write fails and the exception propagates
		// out of main.
		String out = new File(folder.getRoot(), "missing/out.hgt").getPath();
		
		assertThrows( UncheckedIOException.class, () -> RunMain( in.getPath(), out, "/W=1", "/D=1" ) );
	}
}
